/*
 * Stores card data as a JSON string with its Source and creation time, and builds a Card from it
 * through the source's app.
 */
package com.quamerel.fei.common.data.store

import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.Card
import com.squareup.moshi.JsonClass
import org.json.JSONObject

@JsonClass(generateAdapter = true)
class FileMetadataEntry(
        val source: Source,
        val createdTime: Long,
        val cardData: String
) {
    @Transient private var cachedCard: Card? = null
    /**
     * JSONObject throws JSONException when cardData is not a valid JSON object.
     */
    val card: Card?
        get() = cachedCard ?: source.app.getCard(JSONObject(cardData))
}
