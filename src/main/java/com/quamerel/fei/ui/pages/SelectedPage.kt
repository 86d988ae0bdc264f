/*
 * Lists the saved boards, leaving out any whose page type is SELECTED, as clickable text rows that
 * each open that board's page in the activity. The menu option and the edit button both lead to
 * the board manager page through goToBoardsManagementPage.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.adapter.Fab
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Board
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.ui.list.ActionableTextListItem

class SelectedPage: ListPage() {

    override fun getFragmentName(activity: BaseActivity) =
        BetterTextBuilder(activity).append("Selected Boards")

    override fun getMenuOptions(activity: BaseActivity) =
        MenuBuilder(activity)
            .addManageBoardsOption { goToBoardsManagementPage() }

    override fun getFabs(activity: BaseActivity) = listOf(
        Fab(R.drawable.round_edit_24) {
            goToBoardsManagementPage()
        }
    )

    override fun onPageReady(activity: BaseActivity) {
        val app = Source.FEI.app
        // Each board is paired with its index before filtering, so a row's click passes the
        // board's position in the full saved list rather than its row position; with saved boards
        // [A, S, B] where S is SELECTED, B's row calls gotoPageInActivity(2).
        val items = getSettings(activity).getSavedBoards()
            .mapIndexed { index: Int, board: Board ->
                index to board
            }
            .filter { (_, board) ->
                board.pageType != PageType.SELECTED
            }
            .map { (i, board: Board) ->
                ActionableTextListItem(
                    BetterTextBuilder(activity)
                        .append(
                            app.getBoardDescription(activity, board).toString()
                        ),
                    onClickCallback = {
                        activity.gotoPageInActivity(i)
                    }
                )
            }
        adapter.setItems(items)
    }

    private fun goToBoardsManagementPage() {
        // When baseActivity is null the safe call skips openPage and nothing opens.
        baseActivity?.openPage(PageContextBuilder(PageType.BOARD_MANAGER, Source.FEI)
            .build()
        )
    }
}
