package com.quamerel.fei.common.data.store

import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.Card
import com.squareup.moshi.JsonClass
import org.json.JSONObject
import kotlin.jvm.Transient

@JsonClass(generateAdapter = true)
class HistoryEntry(
  val source: Source,
  val createdTime: Long,
  val cardData: String
) {
  /**
   * Not serialized. Nothing in this class assigns it, so each read of card parses cardData again.
   */
  @Transient
  private var cachedCard: Card? = null

  // Parsed from the stored card data when no card is held
  val card: Card?
    get() = cachedCard ?: source.app.getCard(JSONObject(cardData))
}
