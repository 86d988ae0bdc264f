package com.quamerel.fourchan

import android.content.Context
import android.net.Uri
import android.os.Looper
import com.quamerel.fei.common.app.BaseApp
import com.quamerel.fei.common.app.BoardPagingContext
import com.quamerel.fei.common.app.CardPayload
import com.quamerel.fei.common.app.FetchCardErrorType
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.Board
import com.quamerel.fei.common.records.BoardBuilder
import com.quamerel.fei.common.records.BoardMetadata
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.ui.pages.ArchiveItem
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The image board, read through its public JSON API: catalogs, threads, albums, the archive and
 * the board list, with files and thumbnails on its media host.
 */
object FourChanApp : BaseApp {

    /**
     * The last board list read; getBoards answers from it because pages ask on the main thread.
     */
    @Volatile
    private var boards: List<Board>? = null

    /**
     * The last good boards.json is kept here so the board list is there before the first read of
     * a later start, and without a connection.
     */
    private fun boardListFile(context: Context) = File(context.filesDir, "four_chan_boards.json")

    override fun getCards(context: Context, pageContext: PageContext): CardPayload {
        val boardId = pageContext.boardId
            ?: return CardPayload(null, "No board was given.", FetchCardErrorType.UNSUPPORTED)
        val threadId = pageContext.threadId
        val api = fourChanHosts(context).api
        return when (pageContext.pageType) {
            // A thread and its album are the same posts (the album page keeps those with files);
            // a board's blocked-thread page is its catalog (the page keeps the blocked and hidden
            // threads). CardService caches by board and thread alone, so these must not differ.
            PageType.FEED, PageType.ALBUM, PageType.BLOCKED_THREAD_FEED -> if (threadId != null) {
                load("$api/$boardId/thread/$threadId.json", "This thread was deleted or has left the archive.",
                    FetchCardErrorType.THREAD_DELETED) { threadCards(boardId, JSONObject(it).getJSONArray("posts")) }
            } else {
                load("$api/$boardId/catalog.json", "Board /$boardId/ does not exist.",
                    FetchCardErrorType.BOARD_NOT_FOUND) { catalogCards(boardId, JSONArray(it)) }
            }
            else -> CardPayload(null, "This page has no board cards.", FetchCardErrorType.UNSUPPORTED)
        }
    }

    private fun load(
        url: String,
        notFoundMessage: String,
        notFoundType: FetchCardErrorType,
        parse: (String) -> List<Card>,
    ): CardPayload {
        val answer = try {
            httpGet(url)
        } catch (e: IOException) {
            return CardPayload(null, "Could not reach the board (${e.message ?: e.javaClass.simpleName}).",
                FetchCardErrorType.NETWORK_ERROR)
        }
        return when {
            answer.code == HttpURLConnection.HTTP_NOT_FOUND -> CardPayload(null, notFoundMessage, notFoundType)
            answer.body == null -> CardPayload(null, "The board answered with HTTP ${answer.code}.",
                FetchCardErrorType.SERVER_ERROR)
            else -> try {
                CardPayload(parse(answer.body))
            } catch (e: JSONException) {
                CardPayload(null, "The board's answer could not be read.", FetchCardErrorType.PARSE_ERROR)
            }
        }
    }

    override fun getCard(json: JSONObject): Card = cardFromData(json)

    override fun getBoards(
        context: Context,
        pagingContext: BoardPagingContext,
    ): Pair<BoardPagingContext?, List<Board>?> {
        val list = boards
            ?: readBoardList(context, boardListFile(context).takeIf { it.exists() }?.readText())?.first
            // Off the main thread the list may also be read from the board itself.
            ?: if (Looper.myLooper() != Looper.getMainLooper()) loadBoardMetadata(context)?.let { boards } else null
        return null to list
    }

    /**
     * Reads /boards.json (or, when the board cannot be reached, the copy kept from the last good
     * read), keeps the boards for getBoards and returns each board's metadata by board id.
     * Blocking: call it off the main thread (initBoardMetadata does, at start).
     */
    fun loadBoardMetadata(context: Context): Map<String, BoardMetadata>? {
        val file = boardListFile(context)
        val fetched = try {
            httpGet("${fourChanHosts(context).api}/boards.json").body
        } catch (e: IOException) {
            null
        }
        val parsed = fetched?.let { readBoardList(context, it) }
        if (parsed != null) {
            try {
                file.writeText(fetched)
            } catch (e: IOException) {
                // Only the next start without a connection misses the copy.
            }
            return parsed.second
        }
        return readBoardList(context, file.takeIf { it.exists() }?.readText())?.second
    }

    /**
     * Boards (in the list's order) and their metadata from a boards.json text; null when the text
     * is missing or unreadable. Keeps the boards for getBoards.
     */
    private fun readBoardList(context: Context, text: String?): Pair<List<Board>, Map<String, BoardMetadata>>? {
        text ?: return null
        val list = try {
            JSONObject(text).getJSONArray("boards")
        } catch (e: JSONException) {
            return null
        }
        val boardList = ArrayList<Board>()
        val metadata = LinkedHashMap<String, BoardMetadata>()
        for (index in 0 until list.length()) {
            val item = list.optJSONObject(index) ?: continue
            val id = item.optString("board").takeIf { it.isNotEmpty() } ?: continue
            val title = item.optString("title", id)
            boardList.add(
                BoardBuilder(pageType = PageType.FEED, source = Source.FOUR_CHAN)
                    .setId(id)
                    .setDescription(title)
                    .setIsNsfw(item.optInt("ws_board", 1) == 0)
                    .build()
            )
            val flags = item.optJSONObject("board_flags")?.let { map ->
                map.keys().asSequence().associateWith { map.optString(it) }
            }
            metadata[id] = BoardMetadata(
                boardName = title,
                maxCommentChars = if (item.has("max_comment_chars")) item.optInt("max_comment_chars") else null,
                supportedFlags = flags,
                isSubjectRequired = item.optInt("require_subject", 0) == 1,
            )
        }
        boards = boardList
        return boardList to metadata
    }

    /**
     * The archive lists thread numbers only, so items carry no title or comment; newest first.
     */
    override fun getArchiveFeed(context: Context, pageContext: PageContext): List<ArchiveItem>? {
        val boardId = pageContext.boardId ?: return null
        return try {
            val body = httpGet("${fourChanHosts(context).api}/$boardId/archive.json").body ?: return null
            val numbers = JSONArray(body)
            (numbers.length() - 1 downTo 0).map { ArchiveItem(numbers.get(it).toString(), null, null) }
        } catch (e: IOException) {
            null
        } catch (e: JSONException) {
            null
        }
    }

    /**
     * The thread's own web page, which may still open in a browser when its JSON does not load;
     * no third-party archive is named here.
     */
    override fun getExternalPartyArchiveLink(context: Context, pageContext: PageContext): List<String>? {
        val boardId = pageContext.boardId ?: return null
        val threadId = pageContext.threadId ?: return null
        return listOf("${fourChanHosts(context).boards}/$boardId/thread/$threadId")
    }

    /**
     * Board links (/{b}/, /{b}/catalog), thread links (/{b}/thread/{no}[/slug][#p{id}], the post
     * becoming the place to start at) and archive links (/{b}/archive).
     */
    override fun getDeepLink(uri: Uri): PageContext? {
        val segments = uri.pathSegments ?: return null
        val boardId = segments.firstOrNull()?.takeIf { it.matches(Regex("[a-z0-9]+")) } ?: return null
        return when {
            segments.size == 1 || (segments.size == 2 && segments[1] == "catalog") ->
                PageContextBuilder(PageType.FEED, Source.FOUR_CHAN).apply { this.boardId = boardId }.build()
            segments.size == 2 && segments[1] == "archive" ->
                PageContextBuilder(PageType.ARCHIVE, Source.FOUR_CHAN).apply { this.boardId = boardId }.build()
            segments.size >= 3 && segments[1] == "thread" && segments[2].matches(Regex("\\d+")) -> {
                val threadId = segments[2]
                val commentId = uri.fragment?.removePrefix("p")?.takeIf { it.matches(Regex("\\d+")) && it != threadId }
                PageContextBuilder(PageType.FEED, Source.FOUR_CHAN).apply {
                    this.boardId = boardId
                    this.threadId = threadId
                    startAtId = commentId
                }.build()
            }
            else -> null
        }
    }

    override fun getImageUrl(context: Context, card: Card?): String? {
        card ?: return null
        val boardId = card.boardId ?: return null
        val imageId = card.imageId ?: return null
        val extension = card.imageExtension ?: return null
        return "${fourChanHosts(context).media}/$boardId/$imageId.$extension"
    }

    override fun getBoardDescription(context: Context, board: Board): CharSequence =
        board.id?.let { id -> board.description?.let { "/$id/ · $it" } ?: "/$id/" } ?: board.description ?: ""
}
