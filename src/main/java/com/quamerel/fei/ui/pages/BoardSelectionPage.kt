/*
 * Builds the page for choosing which boards appear on the home page. It has a name input, a fixed
 * section of custom boards and, only when the NSFW-boards setting is on, every board of the source
 * app. Each add or remove writes a new saved-board list to settings, then calls onPageReady again,
 * which rereads settings and replaces all list items. Name input is normalized and matched against
 * FEED board ids or lowercased page type names.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.app.BoardPagingContext
import com.quamerel.fei.common.cards.getTag
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Board
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.settings.BOOKMARK_BOARD
import com.quamerel.fei.common.settings.EXPLORE_BOARD
import com.quamerel.fei.common.settings.GALLERY_BOARD
import com.quamerel.fei.common.settings.HISTORY_BOARD
import com.quamerel.fei.common.settings.POPULAR_BOARD
import com.quamerel.fei.common.settings.POST_BOARD
import com.quamerel.fei.common.settings.SELECTED_PAGE
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.HeaderListItem
import com.quamerel.fei.ui.list.InputListItem
import com.quamerel.fei.ui.list.shared.Icon

class BoardSelectionPage : ListPage() {

    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity).append("Add Boards")
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    override fun onPageReady(activity: BaseActivity) {
        // This snapshot is captured by every callback below; because each change triggers a full
        // rebuild, callbacks always see the list from the latest rebuild.
        val savedBoards = getSettings(activity).getSavedBoards()

        val items: MutableList<BaseListItem> = mutableListOf()

        // When false, the whole app board section is left out, safe boards included, so only the
        // input and the custom boards remain.
        val shouldShowNsfwBoards = getSettings(activity).shouldShowNsfwBoards()

        items.add(
            HeaderListItem(BetterTextBuilder(activity).append("Add Any Board by Name"))
        )

        // The callback returns whether a board was actually added.
        items.add(
            InputListItem(
                hintText = "Example: /an/",
                icon = Icon(R.drawable.round_add_circle_outline_24),
                onInput = { input ->
                    val handled = onBoardSelect(activity, savedBoards, input)
                    if (handled) {
                        // The list is rebuilt only after a successful add, so a failed input
                        // leaves the items unchanged.
                        onPageReady(activity)
                    }
                    handled
                }
            )
        )

        items.add(
            HeaderListItem(BetterTextBuilder(activity).append("Custom Boards"))
        )

        getCustomPages().forEach { page ->
            val isBoardOnTheHomePage = savedBoards.contains(page)
            val description = BetterTextBuilder(activity).append(page.description)
                .also {
                    if (isBoardOnTheHomePage) {
                        it.appendSpace()
                        it.append("(On Home Page)", isItalic = true)
                    }
                }
            // The remove icon marks a board already on the home page; clicking toggles it through
            // updateBoardSelection either way.
            val icon = if (isBoardOnTheHomePage) Icon(R.drawable.round_remove_circle_outline_24) else Icon(R.drawable.round_add_circle_outline_24)
            items.add(
                ActionableTextListItem(
                    text = description,
                    icon = icon,
                    textMaxLine = 1,
                    onClickCallback = {
                        updateBoardSelection(activity, savedBoards, page)
                        onPageReady(activity)
                    }
                )
            )
        }

        if (shouldShowNsfwBoards) {
            items.add(
                HeaderListItem(BetterTextBuilder(activity).append("Boards"))
            )

            getAllAppBoards(activity, pageContext).forEach { page ->
                val isBoardOnTheHomePage = savedBoards.contains(page)
                val description = BetterTextBuilder(activity)
                    .append("/${page.id}/")
                    .appendDotDivider()
                    .append(page.description)


                // The comparison with true treats a null isNsfw as not NSFW.
                if (page.isNsfw == true) {
                    description.appendSpace().append(getTag("nsfw"))
                }

                val icon = if (isBoardOnTheHomePage) Icon(R.drawable.round_remove_circle_outline_24) else Icon(R.drawable.round_add_circle_outline_24)
                items.add(
                    ActionableTextListItem(
                        text = description,
                        icon = icon,
                        textMaxLine = 1,
                        onClickCallback = {
                            updateBoardSelection(activity, savedBoards, page)
                            onPageReady(activity)
                        }
                    )
                )
            }
        }

        adapter.setItems(items)
    }

    private fun getCustomPages(): List<Board> {
        // A new list each call, in this fixed order; onBoardSelect searches it after the app
        // boards.
        return arrayListOf(
            BOOKMARK_BOARD,
            SELECTED_PAGE,
            EXPLORE_BOARD,
            GALLERY_BOARD,
            HISTORY_BOARD,
            POPULAR_BOARD,
            POST_BOARD,
        )
    }

    private fun getAllAppBoards(activity: BaseActivity, pageContext: PageContext): List<Board> {
        // Asks the app for boards with a fresh paging context and uses the second element of the
        // result pair, or an empty list when it is null.
        return pageContext.source.app.getBoards(activity, BoardPagingContext()).second.orEmpty()
    }

    private fun isBoardMatch(board: Board, boardName: String): Boolean {
        // FEED boards match by id as stored, without lowercasing; any board also matches when its
        // page type name, lowercased, equals the input.
        return (board.pageType == PageType.FEED && board.id == boardName)
                || board.pageType.toString().lowercase() == boardName
    }

    private fun updateBoardSelection(activity: BaseActivity, savedBoardSet: List<Board>, board: Board) {
        val newBoardList: List<Board>
        // Toggles the board: it is removed when present and added otherwise.
        if (savedBoardSet.contains(board)) {
            showSnackBar(activity, "Board removed")
            // List minus drops only the first equal element.
            newBoardList = savedBoardSet - board
        } else {
            showSnackBar(activity, "Board added")
            // The new board is appended at the end of the saved order.
            newBoardList = savedBoardSet + board
        }
        getSettings(activity).setSavedBoards(newBoardList)
    }

    private fun onBoardSelect(activity: BaseActivity, savedBoardSet: List<Board>, input: String): Boolean {
        // For example, " /An/ " becomes " /an/ ", then "/an/", then "an"; any slash inside the
        // text is also removed.
        val normalizedInput = input.lowercase().trim().replace("/", "")
        val isBoardAlreadySaved = savedBoardSet.any { isBoardMatch(it, normalizedInput) }
        // A board that is already saved is reported and nothing is written to settings.
        if (isBoardAlreadySaved) {
            showSnackBar(activity, "Board already saved")
            return false
        }

        // App boards come before the custom pages, so when both match, firstOrNull picks the app
        // board.
        val boardsToCheck = mutableListOf<Board>().apply {
            addAll(getAllAppBoards(activity, pageContext))
            addAll(getCustomPages())
        }

        val boardToAdd = boardsToCheck.firstOrNull { isBoardMatch(it, normalizedInput) }

        return if (boardToAdd != null) {
            val newBoardList = savedBoardSet + boardToAdd
            getSettings(activity).setSavedBoards(newBoardList)
            showSnackBar(activity, "Board added")
            true
        } else {
            // The message shows the raw input, not the normalized name.
            showSnackBar(activity, "Could not find board by name: $input")
            false
        }
    }
}
