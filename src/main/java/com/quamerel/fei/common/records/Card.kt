package com.quamerel.fei.common.records

import com.quamerel.fei.common.data.core.CardUrn
import com.quamerel.fei.common.helpers.Source
import org.json.JSONObject

/**
 * One post of a board; a thread is shown as the card of its first post, whose commentId equals
 * its threadId. Times are in seconds. Cards are built by CardBuilder.
 */
data class Card(
    val source: Source?,
    val boardId: String?,
    val threadId: String?,
    val commentId: String?,
    val threadTitle: String?,
    val title: String?,
    val comment: String?,
    val time: Long?,
    val latestReplyTime: Long?,
    val commentReplyCount: Long?,
    val imageReplyCount: Long?,
    val referencedCount: Long?,
    val referenceIds: List<String>?,
    val imageId: String?,
    val imageFilename: String?,
    val imageExtension: String?,
    val imageSize: Long?,
    val imageWidth: Long?,
    val imageHeight: Long?,
    val authorId: String?,
    val opAuthorId: String?,
    val tripcode: String?,
    val authorCommentPosition: Int?,
    val authorCommentCount: Int?,
    val countryCode: String?,
    val alternativeCountryCode: String?,
    val boardFlag: String?,
    val sticky: Boolean?,
    val archived: Boolean?,
    val closed: Boolean?,
) {
    /**
     * The JSON that the source's app turns back into an equal card (stores keep its toString()).
     * It lives outside the constructor so that it takes no part in equality.
     */
    var data: JSONObject? = null
        internal set

    /**
     * A plain value rather than a getter, so callers can smart-cast it after a null check.
     */
    val urn: CardUrn? =
        if (source != null && boardId != null && threadId != null && commentId != null) {
            CardUrn(source, boardId, threadId, commentId)
        } else null
}

class CardBuilder {
    var source: Source? = null
    var boardId: String? = null
    var threadId: String? = null
    var commentId: String? = null
    var threadTitle: String? = null
    var title: String? = null
    var comment: String? = null
    var time: Long? = null
    var latestReplyTime: Long? = null
    var commentReplyCount: Long? = null
    var imageReplyCount: Long? = null
    var referencedCount: Long? = null
    var referenceIds: List<String>? = null
    var imageId: String? = null
    var imageFilename: String? = null
    var imageExtension: String? = null
    var imageSize: Long? = null
    var imageWidth: Long? = null
    var imageHeight: Long? = null
    var authorId: String? = null
    var opAuthorId: String? = null
    var tripcode: String? = null
    var authorCommentPosition: Int? = null
    var authorCommentCount: Int? = null
    var countryCode: String? = null
    var alternativeCountryCode: String? = null
    var boardFlag: String? = null
    var sticky: Boolean? = null
    var archived: Boolean? = null
    var closed: Boolean? = null
    var data: JSONObject? = null

    fun build() = Card(
        source = source,
        boardId = boardId,
        threadId = threadId,
        commentId = commentId,
        threadTitle = threadTitle,
        title = title,
        comment = comment,
        time = time,
        latestReplyTime = latestReplyTime,
        commentReplyCount = commentReplyCount,
        imageReplyCount = imageReplyCount,
        referencedCount = referencedCount,
        referenceIds = referenceIds,
        imageId = imageId,
        imageFilename = imageFilename,
        imageExtension = imageExtension,
        imageSize = imageSize,
        imageWidth = imageWidth,
        imageHeight = imageHeight,
        authorId = authorId,
        opAuthorId = opAuthorId,
        tripcode = tripcode,
        authorCommentPosition = authorCommentPosition,
        authorCommentCount = authorCommentCount,
        countryCode = countryCode,
        alternativeCountryCode = alternativeCountryCode,
        boardFlag = boardFlag,
        sticky = sticky,
        archived = archived,
        closed = closed,
    ).also { it.data = data }
}
