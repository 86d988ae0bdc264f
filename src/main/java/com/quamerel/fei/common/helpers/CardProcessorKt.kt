/*
 * Parses card JSON text and lets the source's app build the Card.
 */
package com.quamerel.fei.common.helpers

import com.quamerel.fei.common.records.Card
import org.json.JSONObject

fun getCardFromString(source: Source, cardData: String): Card {
    val jsonObject = JSONObject(cardData)

    return source.app.getCard(jsonObject)
}
