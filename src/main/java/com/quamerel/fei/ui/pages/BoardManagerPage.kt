/*
 * Shows the saved boards as a reorderable list under a warning message, themed from the current
 * color theme. onCreateView inflates the binding. onViewCreated builds a BoardManagerAdapter and
 * connects it to an ItemTouchHelper, so that a drag request from a row starts a touch drag.
 * onResume reloads the saved boards from settings on every return to the page, drops NSFW boards
 * when safe-content mode is on, and hands them to the adapter with the home board. The menu's
 * select-board option opens the board selector page.
 */
package com.quamerel.fei.ui.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.PageActivity
import com.quamerel.fei.common.data.store.ColorThemeEntry
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Board
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.databinding.PageBoardManagementBinding

class BoardManagerPage : BasePage() {

    /**
     * Set in onCreateView; reading binding before that throws through the !! in the getter.
     */
    private var tempBinding: PageBoardManagementBinding? = null

    private val binding
        get() = tempBinding!!

    /**
     * Kept so onResume can push boards; it stays null if baseActivity was null in onViewCreated,
     * and then onResume's setBoards call does nothing.
     */
    private var adapter: BoardManagerAdapter? = null
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity).append("Boards Management")
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity).addSelectBoardOption {
            val nextPageContext: PageContext = PageContextBuilder(PageType.BOARD_SELECTOR, Source.FEI).build()
            // With no baseActivity, the selector page is not opened.
            baseActivity?.openPage(nextPageContext)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        tempBinding = PageBoardManagementBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val colorTheme: ColorThemeEntry = getColorTheme()

        binding.message.setTextColor(colorTheme.insightComponent)
        binding.message.setBackgroundColor(colorTheme.componentBackground)

        binding.divider.dividerColor = colorTheme.divider
        binding.list.setBackgroundColor(colorTheme.background)

        baseActivity?.let { activity ->
            binding.message.text = BetterTextBuilder(activity).append("Warning:", isBold = true)
                .appendSpace()
                .append("having too many boards on the home page might cause the app to fail to load the boards.")
                .appendSpace()
                .append("4chan sometime would block devices if they make too many requests to fetch boards at the same time.")
                .build()

            // The adapter is built for the app of this page context's source.
            val adapter = BoardManagerAdapter(activity, pageContext.source.app)
            val touchHelper = ItemTouchHelper(SimpleItemTouchHelperCallback(adapter))

            // The local adapter is stored in the field only here, so the field is set only when an
            // activity was present.
            this.adapter = adapter

            binding.list.adapter = adapter
            binding.list.layoutManager = LinearLayoutManager(activity)
            // startDrag in the callback below only works once the helper is attached to this
            // RecyclerView.
            touchHelper.attachToRecyclerView(binding.list)

            // A row asks for a drag by passing its holder, which the touch helper then drags by
            // hand.
            adapter.setAdapterOnDragCallback { holder ->
                touchHelper.startDrag(holder)
            }
        }

    }

    override fun onResume() {
        super.onResume()

        // Reads settings again on each resume, so boards changed on other pages show up here.
        baseActivity?.let { activity ->
            var boards: List<Board> = getSettings(activity).getSavedBoards()

            baseActivity?.let { if (getSettings(it).shouldOnlyShowSafeContent()) {
                // Keeps boards whose isNsfw is false or null, dropping only those marked true.
                boards = boards.filter { it.isNsfw != true }
            } }

            adapter?.setBoards(boards, getSettings(activity).getHomeBoard())
            // Uses the fragment's own activity: the flag is true only when hosted in a
            // PageActivity, and any other host resets it to false.
            needRefresh = this.activity is PageActivity
        }
    }

    companion object {
        /**
         * Shared by all instances of the page and written on each resume.
         */
        var needRefresh = false
    }
}
