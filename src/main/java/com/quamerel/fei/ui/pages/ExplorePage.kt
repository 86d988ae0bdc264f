/*
 * Lists what the user can open: a search box, favourite boards, fixed custom pages and the boards
 * reported by the page's source. onPageReady must run first, because it loads saved and favourite
 * boards from settings and builds the search and custom-page items. onRefresh then rebuilds the
 * favourite and board sections and hands the adapter all four sections in order. Tapping a board's
 * star changes both the in-memory favourite set and settings, then refreshes. Tapping a board row,
 * or searching for a board that exists, opens a FEED page for that board with Source.FOUR_CHAN.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.app.BoardPagingContext
import com.quamerel.fei.common.cards.getTag
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.showListDialog
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Board
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.settings.BOOKMARK_BOARD
import com.quamerel.fei.common.settings.GALLERY_BOARD
import com.quamerel.fei.common.settings.HISTORY_BOARD
import com.quamerel.fei.common.settings.POPULAR_BOARD
import com.quamerel.fei.common.settings.POST_BOARD
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.HeaderListItem
import com.quamerel.fei.ui.list.InputListItem
import com.quamerel.fei.ui.list.shared.Icon

class ExplorePage : ListPage() {

    /**
     * This is loaded only in onPageReady, so the "(On Home Page)" labels show the saved boards as
     * they were when the page became ready.
     */
    private var savedBoardSet = setOf<Board>()
    /**
     * This is kept as a mutable set so star clicks can update it in place without reloading it
     * from settings.
     */
    private var favouriteBoardSet = hashSetOf<Board>()

    /**
     * These items are built once in onPageReady and put back at the top of the list on each
     * refresh.
     */
    private val inputItems = arrayListOf<BaseListItem>()
    private val customBoards = arrayListOf<BaseListItem>()

    override fun getFragmentName(activity: BaseActivity) = BetterTextBuilder(activity).append("Search Boards")

    override fun getMenuOptions(activity: BaseActivity) = MenuBuilder(activity)
            .addShowAllBoardsSettingsOption(::openSettings)
            .addManageBoardsOption(::goToBoardsManagementPage)

    override fun onPageReady(activity: BaseActivity) {
        val settings = getSettings(activity)
        savedBoardSet = settings.getSavedBoards().toSet()
        favouriteBoardSet = settings.getFavouriteBoards().toHashSet()

        inputItems.add(HeaderListItem(BetterTextBuilder(activity).append("Search")))
        inputItems.add(
            InputListItem(
                hintText = "Example: /an/",
                icon = Icon(R.drawable.round_search_24),
                onInput = ::onBoardSearch
            )
        )

        customBoards.add(HeaderListItem(BetterTextBuilder(activity).append("Custom Pages")))
        getCustomPages().forEach { board ->
            val annotation = BetterTextBuilder(activity).append(board.description)
            // A custom page gets the same "(On Home Page)" mark as a normal board when it is among
            // the saved boards.
            if (savedBoardSet.contains(board)) {
                annotation.appendSpace().append("(On Home Page)", true)
            }
            customBoards.add(
                ActionableTextListItem(
                    annotation,
                    textMaxLine = 1,
                    onClickCallback = {
                        val pageContext = PageContextBuilder(board.pageType, Source.FEI)
                            .build()
                        activity.openPage(pageContext)
                    }
                )
            )
        }
    }

    override fun onRefresh(activity: BaseActivity) {
        // Safe-only mode hides NSFW favourites too, as it does on the home tabs.
        val shouldShowNsfwBoards = getSettings(activity).shouldShowNsfwBoards() && !getSettings(activity).shouldOnlyShowSafeContent()
        val favouriteBoards = arrayListOf<BaseListItem>()
        val boardsList = arrayListOf<BaseListItem>()

        // Favorites boards
        val favouriteList = favouriteBoardSet.filter { shouldShowNsfwBoards || it.isNsfw == false }
        // The Favorites header is added only when at least one favourite survives the filter.
        if (favouriteList.isNotEmpty()) {
            favouriteBoards.add(HeaderListItem(BetterTextBuilder(activity).append("Favorites")))
            // Favourites are sorted by id, while source boards keep the order the source returns.
            favouriteList.sortedBy { it.id }
                .forEach { board -> favouriteBoards.add(getBoardActionItem(activity, board, savedBoardSet)) }
        }

        // Boards list
        boardsList.add(HeaderListItem(BetterTextBuilder(activity).append("Boards")))
        // If the source returns no list, only the Boards header is shown.
        getAppBoards(activity, pageContext)?.forEach { board ->
            boardsList.add(getBoardActionItem(activity, board, savedBoardSet))
        }

        // The whole list is replaced in this order: search, favourites, custom pages, boards.
        adapter.setItems(inputItems + favouriteBoards + customBoards + boardsList)
    }

    /**
     * The savedBoardSet parameter hides the field with the same name, and callers pass that field
     * in.
     */
    private fun getBoardActionItem(activity: BaseActivity, board: Board, savedBoardSet: Set<Board>): ActionableTextListItem {
        val annotation = BetterTextBuilder(activity).append("/${board.id}/")
            .appendDotDivider()
            .append(board.description)

        // The NSFW tag is added only when isNsfw is true, not when it is null.
        if (board.isNsfw == true) {
            annotation.appendSpace().append(getTag("nsfw"))
        }
        if (savedBoardSet.contains(board)) {
            annotation.appendSpace().append("(On Home Page)", true)
        }

        return ActionableTextListItem(
            annotation,
            icon = getStarIcon(board),
            onIconClickCallback = {
                val settings = getSettings(activity)
                if (favouriteBoardSet.contains(board)) {
                    favouriteBoardSet.remove(board)
                    settings.removeFavouriteBoard(board)
                } else {
                    favouriteBoardSet.add(board)
                    settings.addFavouriteBoard(board)
                }
                it.icon = getStarIcon(board)
                onRefresh(activity)
            },
            textMaxLine = 1,
            onClickCallback = {
                val pageContext = PageContextBuilder(PageType.FEED, Source.FOUR_CHAN)
                pageContext.boardId = board.id
                activity.openPage(pageContext.build())
            }
        )
    }

    private fun getStarIcon(board: Board) = if (favouriteBoardSet.contains(board))
            Icon(R.drawable.round_star_24)
        else
            Icon(R.drawable.round_star_border_24)

    private fun getAppBoards(activity: BaseActivity, pageContext: PageContext): List<Board>? {
        // The parentheses are implied by operator order: (NSFW allowed and not safe-only) or
        // isNsfw is not true. So boards with a null isNsfw are always kept.
        return pageContext.source.app.getBoards(activity, BoardPagingContext()).second
            ?.filter { getSettings(activity).shouldShowNsfwBoards() && !getSettings(activity).shouldOnlyShowSafeContent() || it.isNsfw != true }
    }

    private fun getCustomPages() = arrayListOf<Board>(
        BOOKMARK_BOARD,
        GALLERY_BOARD,
        HISTORY_BOARD,
        POPULAR_BOARD,
        POST_BOARD
    )

    internal fun goToBoardsManagementPage() {
        baseActivity?.let { activity ->
            val pageContext = PageContextBuilder(PageType.BOARD_MANAGER, Source.FEI)
                .build()
            activity.openPage(pageContext)
        }
    }

    internal fun openSettings() {
        baseActivity?.let { activity ->
            showListDialog(activity, getShowAllBoardsSettingsListItems(activity, false)) { onRefresh(activity) }
        }
    }

    internal fun onBoardSearch(query: String): Boolean {
        // The query is lowercased, trimmed and stripped of every slash, so " /AN/ " becomes "an".
        val id = query.lowercase()
            .trim()
            .replace("/", "")
        baseActivity?.let { activity ->
            val boards = Source.FOUR_CHAN.app.getBoards(activity, BoardPagingContext()).second
            val board = boards?.firstOrNull { it.id == id }
            if (board != null) {
                val pageContext = PageContextBuilder(PageType.FEED, Source.FOUR_CHAN)
                pageContext.boardId = id
                activity.openPage(pageContext.build())
            } else {
                activity.showSnackBar("Could not find board")
            }
        }
        // This returns false on every path, both when a board is found and when it is not.
        return false
    }
}
