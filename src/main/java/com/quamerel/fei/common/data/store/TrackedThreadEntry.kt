/*
 * Holds one tracked thread's counts, times and source, with its card kept as a JSON string in
 * cardData.
 */
package com.quamerel.fei.common.data.store

import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.Card
import com.squareup.moshi.JsonClass
import org.json.JSONObject

@JsonClass(generateAdapter = true)
class TrackedThreadEntry(
    val source: Source,
    val needUpdate: Boolean,
    val bookmarkedTime: Long?,
    val authoredTime: Long?,
    val deleteKey: String?,
    val currentReplyCount: Long,
    val lastViewedReplyCount: Long,
    val currentCommentCount: Long,
    val lastViewedCommentCount: Long,
    val cardData: String
) {
    @Transient
    private var cardCache: Card? = null

    val card: Card
        get() = cardCache ?: source.app.getCard(JSONObject(cardData)).also { cardCache = it }
}
