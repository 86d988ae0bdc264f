/*
 * Runs FourChanApp end to end against a local board server. Before each test, the app's server
 * base URL setting is pointed at StandInServer.baseUrl, so every request goes to that server and
 * its seed data. Tests build feed page contexts with the page helper. They then call getCards,
 * loadBoardMetadata, getBoards or getDeepLink and check the cards, metadata or page contexts that
 * come back. Expected ids, counts and URLs follow the seed data, and image URLs are checked
 * against the same base.
 */
package com.quamerel.fourchan

import android.content.Context
import android.net.Uri
import com.quamerel.fei.common.app.BoardPagingContext
import com.quamerel.fei.common.app.FetchCardErrorType
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.settings.serverBaseUrlOverride
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Robolectric supplies the Android Context and android.net.Uri that the settings and getDeepLink
 * need on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class FourChanAppTest {

    private lateinit var context: Context
    /**
     * The base is kept so that expected image URLs can be built from the same address the app was
     * given.
     */
    private lateinit var base: String

    @Before
    fun pointAtStandIn() {
        context = RuntimeEnvironment.getApplication()
        // The lazy baseUrl starts the server process only on first read, so later tests reuse the
        // same process and URL.
        base = StandInServer.baseUrl
        // The override is set before each test so that every FourChanApp request in it targets the
        // local server.
        serverBaseUrlOverride.setValue(context, base)
    }

    /**
     * With threadId null the context asks for the board's catalog; with a threadId set it asks for
     * that thread's posts.
     */
    private fun page(boardId: String, threadId: String? = null) =
        PageContextBuilder(PageType.FEED, Source.FOUR_CHAN).apply {
            this.boardId = boardId
            this.threadId = threadId
        }.build()

    @Test
    fun catalogBecomesThreadCards() {
        // The !! fails the test at once if the fetch returned an error payload instead of cards.
        val cards = FourChanApp.getCards(context, page("an")).cards!!
        // Live threads only: the archived 1010 is left out; the sticky rules thread leads.
        assertEquals("1012", cards.first().commentId)
        // The ids are compared as a set, so only the sticky thread's leading position is fixed by
        // this test.
        assertEquals(setOf("1012", "1008", "1001"), cards.map { it.commentId }.toSet())

        val fox = cards.first { it.threadId == "1001" }
        assertEquals("1001", fox.commentId)
        assertEquals("Post your favourite animal pictures", fox.title)
        assertEquals(5L, fox.commentReplyCount)
        assertEquals(3L, fox.imageReplyCount)
        assertEquals("png", fox.imageExtension)
        assertEquals(320L, fox.imageWidth)
        // The image URL joins the base, the board id, the post's file name and its extension.
        assertEquals("$base/an/1700000001001.png", FourChanApp.getImageUrl(context, fox))
        assertEquals(true, cards.first { it.commentId == "1012" }.sticky)
    }

    @Test
    fun threadBecomesCardsWithCommentMarkup() {
        val cards = FourChanApp.getCards(context, page("an", "1001")).cards!!
        // Post 1005 is absent from the thread, which is why 1006's quote of it below is rendered
        // as a dead link.
        assertEquals(listOf("1001", "1002", "1003", "1004", "1006", "1007"), cards.take(6).map { it.commentId })
        assertTrue(cards.all { it.threadId == "1001" && it.boardId == "an" && it.source == Source.FOUR_CHAN })
        val byId = cards.associateBy { it.commentId }

        assertTrue(byId["1002"]!!.comment!!.startsWith("<a href=\"#p1001\" class=\"quotelink\">&gt;&gt;1001</a><br>"))
        assertTrue(byId["1003"]!!.comment!!.contains("<span class=\"quote\">&gt;be me</span>"))
        assertTrue(byId["1003"]!!.comment!!.contains("<s>the neighbour&#039;s cat</s>"))
        assertTrue(byId["1006"]!!.comment!!.startsWith("<span class=\"deadlink\">&gt;&gt;1005</span>"))
        assertTrue(byId["1007"]!!.comment!!.contains("href=\"//boards.4chan.org/trv/thread/3001#p3002\""))
        // referenceIds holds the posts that 1004 quotes, in order; referencedCount counts the
        // replies that quote a post.
        assertEquals(listOf("1002", "1003"), byId["1004"]!!.referenceIds)
        assertEquals(2L, byId["1003"]!!.referencedCount)
        assertEquals("$base/an/1700000001006.webm", FourChanApp.getImageUrl(context, byId["1006"]))
        assertEquals("Post your favourite animal pictures", byId["1006"]!!.threadTitle)

        // A stored card comes back equal from its data.
        val stored = byId["1004"]!!
        // The card's data is reparsed from a string copy, so getCard must rebuild a card equal to
        // the stored one.
        assertEquals(stored, FourChanApp.getCard(JSONObject(stored.data.toString())))

        // Links to another thread of the same board are given the form the formatter reads.
        val birds = FourChanApp.getCards(context, page("an", "1008")).cards!!
        assertTrue(birds.first().comment!!.contains("href=\"//boards.4chan.org/an/thread/1001#p1003\""))
    }

    @Test
    fun deletedThreadIsThreadDeleted() {
        // For thread 1020 the payload carries no cards, only an error type and a message.
        val payload = FourChanApp.getCards(context, page("an", "1020"))
        assertNull(payload.cards)
        assertEquals(FetchCardErrorType.THREAD_DELETED, payload.errorType)
        assertNotNull(payload.errorMessage)
    }

    @Test
    fun boardListFillsBoardMetadata() {
        val metadata = FourChanApp.loadBoardMetadata(context)!!
        assertEquals(setOf("an", "diy", "trv", "trash"), metadata.keys)
        assertEquals("Animals & Nature", metadata["an"]!!.boardName)
        assertEquals(1500, metadata["diy"]!!.maxCommentChars)
        assertEquals(true, metadata["diy"]!!.isSubjectRequired)
        assertEquals("Mountains", metadata["trv"]!!.supportedFlags!!["MTN"])

        // getBoards returns a pair whose second element holds the board list.
        val boards = FourChanApp.getBoards(context, BoardPagingContext()).second!!
        assertEquals(true, boards.first { it.id == "trash" }.isNsfw)
        assertEquals(false, boards.first { it.id == "an" }.isNsfw)
    }

    @Test
    fun deepLinkOpensThreadAtPost() {
        // The #p fragment of the link becomes startAtId, so the feed opens at that post.
        val pageContext = FourChanApp.getDeepLink(Uri.parse("https://boards.4chan.org/an/thread/1001#p1003"))!!
        assertEquals(PageType.FEED, pageContext.pageType)
        assertEquals("an", pageContext.boardId)
        assertEquals("1001", pageContext.threadId)
        assertEquals("1003", pageContext.startAtId)
    }
}
