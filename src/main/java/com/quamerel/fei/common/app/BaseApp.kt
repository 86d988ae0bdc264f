package com.quamerel.fei.common.app

import android.content.Context
import android.net.Uri
import com.quamerel.fei.common.records.Board
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.ui.pages.ArchiveItem
import org.json.JSONObject

/**
 * What a source (Source.app) offers the pages. The calls that reach a server block, so callers
 * run them off the main thread (CardService and ArchivePage use Dispatchers.IO).
 */
interface BaseApp {

    /**
     * The cards of a board catalog, a thread or an album. It never throws: a failure comes back
     * as a payload with no cards and an error message and type.
     */
    fun getCards(context: Context, pageContext: PageContext): CardPayload

    /**
     * Rebuilds a card from the data a store kept (card.data).
     */
    fun getCard(json: JSONObject): Card

    /**
     * Answers from memory, since pages call it on the main thread; only the second value is read.
     */
    fun getBoards(context: Context, pagingContext: BoardPagingContext): Pair<BoardPagingContext?, List<Board>?>

    fun getArchiveFeed(context: Context, pageContext: PageContext): List<ArchiveItem>?

    /**
     * Web pages to try in a browser when a thread fails to load.
     */
    fun getExternalPartyArchiveLink(context: Context, pageContext: PageContext): List<String>?

    fun getDeepLink(uri: Uri): PageContext?

    /**
     * Address of the card's full file, or null when the card has none.
     */
    fun getImageUrl(context: Context, card: Card?): String?

    fun getBoardDescription(context: Context, board: Board): CharSequence
}
