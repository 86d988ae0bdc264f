/*
 * Checks how cards are styled once they are turned into display info and bound by
 * CardCollectionAdapter. The test builds two cards, runs them through getCardInfo, and hands the
 * result to the adapter. It then binds each position into a holder and inspects the spans on the
 * comment text. Spoiler handling is checked by binding again after the setting changes and again
 * after a click, so the test expects both to be read at bind time.
 */
package com.quamerel.fei.common.cards

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.FrameLayout
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.helpers.ClickableTextHandler
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.CardBuilder
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.settings.DefinedValue
import com.quamerel.fei.common.settings.showSpoilers
import com.quamerel.fei.ui.pages.FeedPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardCollectionAdapterTest {
    private lateinit var activity: CardsTestActivity

    private val pageContext = PageContextBuilder(PageType.FEED, Source.FOUR_CHAN).apply {
        boardId = "an"
        threadId = "1001"
    }.build()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(CardsTestActivity::class.java).create().get()
    }

    /**
     * Every card shares the page context's source, board and thread, so only the comment id, title
     * and comment text differ between cards.
     */
    private fun card(commentId: String, title: String?, comment: String): Card = CardBuilder().apply {
        source = Source.FOUR_CHAN
        boardId = "an"
        threadId = "1001"
        this.commentId = commentId
        this.title = title
        this.comment = comment
    }.build()

    private fun bind(adapter: CardCollectionAdapter, position: Int): Spanned {
        // The FrameLayout parent comes from the themed test activity, and the view type comes from
        // getItemViewType so that the holder matches the layout for that position.
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), adapter.getItemViewType(position))
        adapter.onBindViewHolder(holder, position)
        // Both casts fail the test with a ClassCastException if the holder is not a BaseCardView
        // or the text is not Spanned.
        return (holder as BaseCardView).comment.text as Spanned
    }

    /**
     * The range index to index + 1 covers one character, and the last span that getSpans returns
     * is used; when no span covers it, the result is null.
     */
    private fun foregroundAt(text: Spanned, index: Int): Int? =
        text.getSpans(index, index + 1, ForegroundColorSpan::class.java).lastOrNull()?.foregroundColor

    private fun backgroundAt(text: Spanned, index: Int): Int? =
        text.getSpans(index, index + 1, BackgroundColorSpan::class.java).lastOrNull()?.backgroundColor

    @Test
    fun bindsTitleQuoteGreentextAndSpoiler() {
        // The reply's HTML holds a quote link, a quote span and a strike-through spoiler, each
        // separated by a line break, and uses entities that must be decoded.
        val cards = listOf(
            card("1001", "Cats &amp; dogs", "Opening post"),
            card(
                "1002", null,
                "<a href=\"#p1001\" class=\"quotelink\">&gt;&gt;1001</a><br>" +
                    "<span class=\"quote\">&gt;implying</span><br>it is <s>a secret</s>"
            )
        )
        val infos = getCardInfo(activity, pageContext, null, emptyList(), cards)
        val adapter = CardCollectionAdapter(activity, pageContext, FeedPage())
        // The info list must be set on the adapter before any holder is bound.
        adapter.cards = infos
        val theme = getColorTheme()

        // The title leads the opening post's text, in bold, on its own line.
        assertEquals("Cats & dogs", infos[0].titleText)
        val opening = bind(adapter, 0)
        assertTrue(opening.toString().startsWith("Cats & dogs\nOpening post"))
        assertTrue(opening.getSpans(0, 1, StyleSpan::class.java).any { it.style == Typeface.BOLD })

        val reply = bind(adapter, 1)
        // A quote of the thread's own id is expected to show with an (OP) suffix.
        val quote = reply.indexOf(">>1001 (OP)")
        assertTrue(quote >= 0)
        assertEquals(theme.commentReference, foregroundAt(reply, quote))
        // A ClickableTextHandler span makes the quote tappable.
        assertTrue(reply.getSpans(quote, quote + 1, ClickableTextHandler::class.java).isNotEmpty())

        val greentext = reply.indexOf(">implying")
        // The greentext follows the quote because of the line-break order in the source HTML.
        assertTrue(greentext > quote)
        assertEquals(theme.commentQuote, foregroundAt(reply, greentext))

        // With spoilers hidden (the setting is on by default), a spoiler is drawn in its own
        // colour until tapped, then drawn revealed.
        showSpoilers.setValue(activity, DefinedValue.OFF)
        val hidden = bind(adapter, 1)
        val spoiler = hidden.indexOf("a secret")
        assertEquals(theme.commentTeaserHidden, backgroundAt(hidden, spoiler))
        // A throwaway FrameLayout stands in for the clicked view; the rebind below must show the
        // changed state.
        hidden.getSpans(spoiler, spoiler + 1, ClickableTextHandler::class.java).first().onClick(FrameLayout(activity))
        val revealed = bind(adapter, 1)
        assertEquals(theme.commentTeaserShown, backgroundAt(revealed, revealed.indexOf("a secret")))
    }
}
