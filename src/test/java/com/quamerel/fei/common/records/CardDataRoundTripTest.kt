/*
 * Checks that a card built from a board-API post comes back unchanged after its data is turned
 * into a string and parsed by the same getCard. Both the card as a whole and its urn must match.
 */
package com.quamerel.fei.common.records

import com.quamerel.fei.common.helpers.Source
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardDataRoundTripTest {

    @Test
    fun cardComesBackEqualFromItsData() {
        // A thread's first post in the board API's shape, with the board it came from.
        val post = JSONObject("""
            {"board": "an", "no": 1001, "resto": 0, "time": 1700000000, "sub": "Foxes",
             "com": "Look at this <a href=\"#p1000\" class=\"quotelink\">&gt;&gt;1000</a>",
             "tim": 1700000001001, "filename": "fox", "ext": ".png", "fsize": 2048, "w": 320, "h": 240,
             "replies": 5, "images": 3, "country": "DE", "sticky": 1}
        """.trimIndent())
        // The board field is part of the JSON because the post alone does not carry the board it
        // came from.
        val card = Source.FOUR_CHAN.app.getCard(post)

        // Stores keep data.toString() and parse it again.
        assertNotNull(card.data)
        val back = Source.FOUR_CHAN.app.getCard(JSONObject(card.data.toString()))

        assertEquals(card, back)
        assertEquals(card.urn, back.urn)
        // A post with no 1001 and resto 0 is expected to give the thread id 1001.
        assertEquals("1001", back.threadId)
        // The extension ".png" is expected to be stored without its dot.
        assertEquals("png", back.imageExtension)
    }
}
