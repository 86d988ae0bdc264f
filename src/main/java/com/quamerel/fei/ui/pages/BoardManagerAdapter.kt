/*
 * RecyclerView adapter for the user's list of boards, with a row for each board holding remove,
 * home, back-lock and drag controls. Every change is written straight to settings through
 * getSettings (saved board order, home board, lock flag), and rows are rebound from those
 * settings. setBoards fills the list, setAdapterOnDragCallback connects a drag starter to the move
 * handle, and onItemMove reorders the list and saves each step of a drag.
 */
package com.quamerel.fei.ui.pages

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.PageActivity
import com.quamerel.fei.common.app.BaseApp
import com.quamerel.fei.common.data.store.colorTheme
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.records.Board
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.databinding.ListItemBoardManagmentBinding

import java.util.Collections

class BoardManagerAdapter(private val activity: BaseActivity,
                          private val app: BaseApp) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Binding reads settings.getHomeBoard() directly. This field only mirrors it after setBoards or a
     * home-button tap.
     */
    private var homeBoard: Board? = null
    /**
     * A no-op until setAdapterOnDragCallback is called, so touching the handle before then does
     * nothing.
     */
    private var onDragCallback: (RecyclerView.ViewHolder) -> Unit = {}
    /**
     * The adapter's own copy. setBoards and dismissItem replace its contents, and onItemMove
     * reorders it in place.
     */
    private val boards = mutableListOf<Board>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BoardManagerView(ListItemBoardManagmentBinding.bind(
                LayoutInflater.from(parent.context).inflate(
                        R.layout.list_item_board_managment, parent, false)))
    }

    override fun getItemCount(): Int {
        return boards.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val board = boards[position]
        if (viewHolder is BoardManagerView) {
            // Read fresh from settings on every bind. This local shadows the homeBoard field, so
            // rows always reflect the stored value.
            val homeBoard = getSettings(activity).getHomeBoard()

            viewHolder.itemView.setBackgroundColor(colorTheme.componentBackground)

            viewHolder.description.text = app.getBoardDescription(activity, board)
            viewHolder.description.setTextColor(colorTheme.insightComponent)

            viewHolder.removeButton.imageTintList = colorTheme.actionableComponentStateList
            viewHolder.removeButton.setOnClickListener {
                dismissItem(board)
                // The flag is set to whether the host activity is a PageActivity, so other hosts
                // reset it to false.
                BoardManagerPage.needRefresh = activity is PageActivity
            }



            // The back-lock button is shown only on the row whose page type and id match the home
            // board.
            if (homeBoard.pageType != board.pageType || homeBoard.id != board.id) {
                viewHolder.backButton.visibility = View.GONE
            } else {
                // Tints the button with the accent colour while the lock is on. It is reused after
                // each toggle and after an undo.
                val setupBackButtonColor = {
                    viewHolder.backButton.imageTintList =
                            if (getSettings(activity).shouldLockSelectedPage()) colorTheme.accentStateList
                            else colorTheme.actionableComponentStateList
                }
                setupBackButtonColor()
                viewHolder.backButton.setOnClickListener {
                    // Toggles the lock. Turning it off offers an Undo that turns it back on,
                    // recolours the button and confirms with a second snackbar.
                    if (getSettings(activity).shouldLockSelectedPage()) {
                        getSettings(activity).disableLockSelectedPage()
                        showSnackBar(activity,
                                "When on home page, pressing the back button will exit the app.", "Undo") {
                            getSettings(activity).enableLockSelectedPage()
                            setupBackButtonColor()
                            showSnackBar(activity,
                                    "When on home page, pressing the back button will take you to the " +
                                            "${viewHolder.description.text} tab.")
                        }
                    } else {
                        getSettings(activity).enableLockSelectedPage()
                        showSnackBar(activity,
                                "When on home page, pressing the back button will take you to the " +
                                        "${viewHolder.description.text} tab.")
                    }
                    setupBackButtonColor()
                }
                viewHolder.backButton.visibility = View.VISIBLE
            }

            // Unlike the back button check, this one uses the boards' equals to pick the accent
            // tint.
            if (homeBoard == board) {
                ImageViewCompat.setImageTintList(viewHolder.homeButton, colorTheme.accentStateList)
            } else {
                ImageViewCompat.setImageTintList(viewHolder.homeButton, colorTheme.actionableComponentStateList)
            }
            viewHolder.homeButton.setOnClickListener {
                // Tapping the current home board clears it to DUMMY_BOARD. Either way the lock is
                // turned off, and the full rebind updates the home and back buttons on every row.
                if (getSettings(activity).getHomeBoard() == board) {
                    getSettings(activity).setHomeBoard(DUMMY_BOARD)
                } else {
                    getSettings(activity).setHomeBoard(board)
                    showSnackBar(activity,
                            "When app is launched, the starting tab would be: ${viewHolder.description.text}")
                }
                getSettings(activity).disableLockSelectedPage()
                this.homeBoard = getSettings(activity).getHomeBoard()
                notifyDataSetChanged()
            }
            viewHolder.moveButton.imageTintList = colorTheme.actionableComponentStateList

            // Only ACTION_DOWN starts a drag, and errors from the callback are swallowed.
            // Returning false leaves the touch unconsumed.
            viewHolder.moveButton.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    try {
                        onDragCallback(viewHolder)
                    } catch (e: Exception) {
                        // do nothing
                    }
                }
                false
            }

            viewHolder.divider.setDividerColor(colorTheme.divider)
        }
    }

    /**
     * Copies the given boards into the adapter's list rather than keeping the caller's list.
     */
    fun setBoards(boards: List<Board>, homeBoard: Board) {
        this.boards.clear()
        this.boards.addAll(boards)

        this.homeBoard = homeBoard
        notifyDataSetChanged()
    }

    fun setAdapterOnDragCallback(callback: (RecyclerView.ViewHolder) -> Unit) {
        onDragCallback = callback
    }

    /**
     * Moves one item through adjacent swaps. For example, from 1 to 3 it swaps (1,2) and then
     * (2,3): the item ends at 3, and the items that were at 2 and 3 each shift up by one. The new
     * order is saved on every call, and the result is always true.
     */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(boards, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(boards, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
        getSettings(activity).setSavedBoards(boards)
        return true
    }

    private fun dismissItem(board: Board) {
        // At least one board must remain, so removing the last one only shows a snackbar.
        if (boards.size > 1) {
            // Find the index of the board
            val i = boards.indexOf(board)

            // indexOf returns -1 for a board not in the list, which makes the removal a no-op.
            if (!(i < 0 || i >= boards.size)) {
                val boardToRemove = boards[i]

                // Filter the boards based on board object data
                val boardsWithoutRemovedBoard = boards
                        .filter { newBoard ->
                            newBoard.data().toString() != boardToRemove.data().toString()
                        }

                getSettings(activity).setSavedBoards(boardsWithoutRemovedBoard)

                // Removing the home board resets it to DUMMY_BOARD so that the stored home board
                // never points at a board that is gone.
                if (boardToRemove == getSettings(activity).getHomeBoard()) {
                    getSettings(activity).setHomeBoard(DUMMY_BOARD)
                }

                boards.clear()
                boards.addAll(boardsWithoutRemovedBoard)
                notifyItemRemoved(i)
            }
        } else {
            showSnackBar(activity, "Please have at least one board selected")
        }
    }
}
