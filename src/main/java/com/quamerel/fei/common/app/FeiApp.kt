package com.quamerel.fei.common.app

import android.content.Context
import android.net.Uri
import com.quamerel.fei.common.data.store.historyStore
import com.quamerel.fei.common.data.store.trackedThreadStore
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.records.Board
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.ui.pages.ArchiveItem
import com.quamerel.fourchan.FourChanApp
import org.json.JSONObject

/**
 * The app's own pages. Their cards are the ones the app stored (bookmarks, own posts, history);
 * boards, files and stored card data all belong to the board, so those questions go to its client.
 */
object FeiApp : BaseApp {

    override fun getCards(context: Context, pageContext: PageContext): CardPayload {
        val cards: List<Card>? = when (pageContext.pageType) {
            PageType.BOOKMARK -> trackedThreadStore?.allTrackedThreadEntries
                ?.filter { it.bookmarkedTime != null }
                ?.sortedByDescending { it.bookmarkedTime }
                ?.map { it.card }
            PageType.POSTS -> trackedThreadStore?.allTrackedThreadEntries
                ?.filter { it.authoredTime != null }
                ?.sortedByDescending { it.authoredTime }
                ?.map { it.card }
            PageType.HISTORY -> historyStore?.getAllHistory()
            else -> return CardPayload(null, "This page has no cards.", FetchCardErrorType.UNSUPPORTED)
        }
        // A store that is not loaded yet holds nothing.
        return CardPayload(cards ?: emptyList())
    }

    override fun getCard(json: JSONObject): Card = FourChanApp.getCard(json)

    override fun getBoards(
        context: Context,
        pagingContext: BoardPagingContext,
    ): Pair<BoardPagingContext?, List<Board>?> = FourChanApp.getBoards(context, pagingContext)

    override fun getArchiveFeed(context: Context, pageContext: PageContext): List<ArchiveItem>? = null

    override fun getExternalPartyArchiveLink(context: Context, pageContext: PageContext): List<String>? = null

    override fun getDeepLink(uri: Uri): PageContext? = null

    override fun getImageUrl(context: Context, card: Card?): String? = FourChanApp.getImageUrl(context, card)

    /**
     * Board pages read as the board ("/an/ · Animals & Nature"), the app's pages by their name.
     */
    override fun getBoardDescription(context: Context, board: Board): CharSequence =
        if (board.id != null) FourChanApp.getBoardDescription(context, board) else board.description ?: board.pageType.name
}
