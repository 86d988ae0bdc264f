package com.quamerel.fourchan

import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.CardBuilder
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.parser.Parser

/**
 * A card's data is the post as the API sent it, plus the board id and, under this key, the
 * values worked out over the whole thread; getCard rebuilds an equal card from it alone.
 */
private const val DERIVED = "derived"

private val QUOTE_LINK_PATTERN = Regex("""href="#p(\d+)"""")

/**
 * Same-board links to other threads come as "/{b}/thread/{t}#p{n}"; the comment formatter reads
 * thread links in the "//boards.4chan.org/{b}/thread/{t}#p{n}" form, where it tells a link to a
 * thread's first post from a link to a reply.
 */
private val RELATIVE_THREAD_LINK_PATTERN = Regex("""href="/([a-z0-9]+)/thread/(\d+)#p(\d+)"""")

/**
 * The comment in the markup CommentBuilder reads. The API's own markup (quote links, quote,
 * deadlink and fortune spans, <s> spoilers, <br>, <wbr>) is already that markup, except for the
 * form of links to other threads.
 */
internal fun toCommentMarkup(com: String?): String? =
    com?.replace(RELATIVE_THREAD_LINK_PATTERN) { match ->
        val (boardId, threadId, commentId) = match.destructured
        "href=\"//boards.4chan.org/$boardId/thread/$threadId#p$commentId\""
    }

/**
 * Typed text (a comment just posted) in the API's markup: escaped, with quote links, quote lines,
 * spoilers and line breaks.
 */
internal fun plainTextToMarkup(text: String): String =
    text.replace("\r\n", "\n").split("\n").joinToString("<br>") { line ->
        val escaped = escapeHtml(line)
            .replace(Regex("""&gt;&gt;(\d+)""")) { "<a href=\"#p${it.groupValues[1]}\" class=\"quotelink\">&gt;&gt;${it.groupValues[1]}</a>" }
            .replace("[spoiler]", "<s>")
            .replace("[/spoiler]", "</s>")
        if (line.startsWith(">") && !Regex(""">>\d.*""").matches(line)) "<span class=\"quote\">$escaped</span>" else escaped
    }

internal fun escapeHtml(text: String) = text
    .replace("&", "&amp;")
    .replace("<", "&lt;")
    .replace(">", "&gt;")
    .replace("\"", "&quot;")
    .replace("'", "&#039;")

/**
 * The poster's id on boards that show ids, else a name somebody chose; plain anonymous posts have
 * none.
 */
private fun authorIdOf(post: JSONObject): String? =
    post.stringOrNull("id") ?: post.stringOrNull("name")?.takeIf { it != "Anonymous" }

private fun JSONObject.stringOrNull(key: String): String? =
    if (has(key) && !isNull(key)) opt(key)?.toString()?.takeIf { it.isNotEmpty() } else null

private fun JSONObject.longOrNull(key: String): Long? =
    if (has(key) && !isNull(key)) opt(key).let { (it as? Number)?.toLong() ?: it.toString().toLongOrNull() } else null

private fun JSONObject.flag(key: String): Boolean = longOrNull(key) == 1L

/**
 * Rebuilds a card from its data; the same path builds every card, so a stored card comes back
 * equal.
 */
internal fun cardFromData(data: JSONObject): Card {
    val derived = data.optJSONObject(DERIVED)
    val commentId = data.stringOrNull("no")
    val resto = data.stringOrNull("resto")
    val isOp = resto == null || resto == "0"
    val hasFile = data.has("tim") && !data.flag("filedeleted")
    return CardBuilder().apply {
        source = Source.FOUR_CHAN
        boardId = data.stringOrNull("board")
        this.commentId = commentId
        threadId = if (isOp) commentId else resto
        threadTitle = derived?.stringOrNull("thread_title")
        title = data.stringOrNull("sub")
        comment = toCommentMarkup(data.stringOrNull("com"))
        time = data.longOrNull("time")
        latestReplyTime = derived?.longOrNull("latest_reply_time")
        commentReplyCount = if (isOp) data.longOrNull("replies") else null
        imageReplyCount = if (isOp) data.longOrNull("images") else null
        referencedCount = derived?.longOrNull("referenced_count")
        referenceIds = derived?.optJSONArray("reference_ids")?.let { ids -> (0 until ids.length()).map { ids.get(it).toString() } }
        if (hasFile) {
            imageId = data.stringOrNull("tim")
            imageFilename = data.stringOrNull("filename")?.let { Parser.unescapeEntities(it, false) }
            imageExtension = data.stringOrNull("ext")?.removePrefix(".")
            imageSize = data.longOrNull("fsize")
            imageWidth = data.longOrNull("w")
            imageHeight = data.longOrNull("h")
        }
        authorId = authorIdOf(data)
        opAuthorId = derived?.stringOrNull("op_author_id")
        tripcode = data.stringOrNull("trip")
        authorCommentPosition = derived?.longOrNull("author_position")?.toInt()
        authorCommentCount = derived?.longOrNull("author_count")?.toInt()
        countryCode = data.stringOrNull("country")
        alternativeCountryCode = data.stringOrNull("troll_country")
        boardFlag = data.stringOrNull("board_flag")
        if (isOp) {
            sticky = data.flag("sticky")
            closed = data.flag("closed")
            archived = data.flag("archived")
        }
        this.data = data
    }.build()
}

private fun threadTitleOf(op: JSONObject): String? = op.stringOrNull("sub")?.let { Parser.unescapeEntities(it, false) }

/**
 * The cards of a thread: its first post, then the replies. Reply counts per post, author
 * positions and the thread title are worked out over the whole thread.
 */
internal fun threadCards(boardId: String, posts: JSONArray): List<Card> {
    val list = (0 until posts.length()).map { posts.getJSONObject(it) }
    val op = list.firstOrNull() ?: return emptyList()
    val threadTitle = threadTitleOf(op)
    val opAuthorId = authorIdOf(op)
    val lastTime = list.last().longOrNull("time")

    val quotedIds = list.map { post ->
        QUOTE_LINK_PATTERN.findAll(post.stringOrNull("com") ?: "").map { it.groupValues[1] }.distinct().toList()
    }
    val referencedCounts = HashMap<String, Long>()
    quotedIds.forEach { ids -> ids.forEach { referencedCounts[it] = (referencedCounts[it] ?: 0) + 1 } }
    val authorCounts = list.mapNotNull { authorIdOf(it) }.groupingBy { it }.eachCount()
    val authorSeen = HashMap<String, Int>()

    return list.mapIndexed { index, post ->
        val no = post.stringOrNull("no")
        val authorId = authorIdOf(post)
        val derived = JSONObject()
        threadTitle?.let { derived.put("thread_title", it) }
        if (index == 0) lastTime?.let { derived.put("latest_reply_time", it) }
        no?.let { referencedCounts[it] }?.let { derived.put("referenced_count", it) }
        quotedIds[index].takeIf { it.isNotEmpty() }?.let { derived.put("reference_ids", JSONArray(it)) }
        opAuthorId?.let { derived.put("op_author_id", it) }
        if (authorId != null) {
            val position = (authorSeen[authorId] ?: 0) + 1
            authorSeen[authorId] = position
            derived.put("author_position", position)
            derived.put("author_count", authorCounts[authorId] ?: position)
        }
        cardFromData(JSONObject(post.toString()).put("board", boardId).put(DERIVED, derived))
    }
}

/**
 * One card per thread of a catalog (its first post), in the catalog's order.
 */
internal fun catalogCards(boardId: String, pages: JSONArray): List<Card> {
    val cards = ArrayList<Card>()
    for (page in 0 until pages.length()) {
        val threads = pages.getJSONObject(page).optJSONArray("threads") ?: continue
        for (index in 0 until threads.length()) {
            val op = threads.getJSONObject(index)
            val latestReplyTime = op.optJSONArray("last_replies")
                ?.let { replies -> if (replies.length() > 0) replies.getJSONObject(replies.length() - 1).longOrNull("time") else null }
                ?: op.longOrNull("time")
            val derived = JSONObject()
            threadTitleOf(op)?.let { derived.put("thread_title", it) }
            latestReplyTime?.let { derived.put("latest_reply_time", it) }
            authorIdOf(op)?.let { derived.put("op_author_id", it) }
            // The last replies are left out of the stored data; the card only stands for the thread.
            val data = JSONObject(op.toString()).apply { remove("last_replies") }
            cards.add(cardFromData(data.put("board", boardId).put(DERIVED, derived)))
        }
    }
    return cards
}

/**
 * The card of a post the user has just made, before the board has been read again: title and
 * comment are the typed text.
 */
fun createCardFromRawInput(
    boardId: String,
    threadId: String,
    commentId: String,
    title: String?,
    comment: String?,
): Card {
    val data = JSONObject()
        .put("board", boardId)
        .put("no", commentId.toLongOrNull() ?: commentId)
        .put("resto", if (threadId == commentId) 0L else threadId.toLongOrNull() ?: threadId)
        .put("time", System.currentTimeMillis() / 1000)
    title?.takeIf { it.isNotBlank() }?.let { data.put("sub", escapeHtml(it)) }
    comment?.takeIf { it.isNotBlank() }?.let { data.put("com", plainTextToMarkup(it)) }
    if (threadId == commentId) {
        title?.takeIf { it.isNotBlank() }?.let { data.put(DERIVED, JSONObject().put("thread_title", it)) }
    }
    return cardFromData(data)
}
