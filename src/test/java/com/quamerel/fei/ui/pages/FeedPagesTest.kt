/*
 * Tests the card feed pages by opening each page from a freshly launched MainActivity through
 * TestApp.open, then waiting on the page's feed before asserting. The board test checks the shown
 * cards against a direct fetch with the same page context. The thread test taps the opening post's
 * image and reads the media viewer's pager and title. The history test opens two threads in turn
 * and expects the later one listed first.
 */
package com.quamerel.fei.ui.pages

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.MainActivity
import com.quamerel.fei.activities.PageActivity
import com.quamerel.fei.common.cards.CardCollectionAdapter
import com.quamerel.fei.common.data.store.historyStore
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.settings.serverBaseUrlOverride
import com.quamerel.fourchan.FourChanApp
import com.quamerel.fourchan.StandInServer
import com.quamerel.fei.TestApp
import com.quamerel.fei.TestApp.nextPage
import com.quamerel.fei.TestApp.open
import com.quamerel.fei.TestApp.passOpenGuard
import com.quamerel.fei.TestApp.shownCommentIds
import com.quamerel.fei.TestApp.waitFor
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The card feed pages against the stand-in board server, started the way a user starts them: the
 * app is launched, and pages open through BaseActivity.openPage.
 */
@RunWith(RobolectricTestRunner::class)
class FeedPagesTest {

    private lateinit var main: MainActivity

    @Before
    fun launch() {
        // Runs before each test, so every test starts from its own launched main activity.
        main = TestApp.launch()
    }

    @Test
    fun boardFeedShowsTheFetchedThreads() {
        val boardContext = feedContext("an")
        val page = open(main, boardContext)

        // The expected ids come from FourChanApp.getCards with the same context the page was
        // opened with; the comparison is by set, so card order does not matter.
        val fetched = FourChanApp.getCards(page, boardContext).cards!!.map { it.commentId }
        // The assertion runs only once the page shows at least one card.
        waitFor { shownCommentIds(page).isNotEmpty() }
        assertEquals(fetched.toSet(), shownCommentIds(page).toSet())
    }

    @Test
    fun threadImageOpensInTheMediaViewer() {
        val thread = open(main, feedContext("an", "1001"))
        waitFor { shownCommentIds(thread).isNotEmpty() }

        // The opening post is drawn large; a tap on its image opens the viewer.
        val feed = thread.findViewById<RecyclerView>(R.id.feed)
        waitFor { feed.childCount > 0 }
        passOpenGuard()
        feed.getChildAt(0).findViewById<View>(R.id.media_image_view).performClick()
        val viewer = nextPage(thread)

        // The safe calls keep the check false, rather than failing, while the pager or its adapter
        // is not there yet; the thread's media count is expected to be 4.
        waitFor { viewer.findViewById<ViewPager>(R.id.media_view_pager)?.adapter?.count == 4 }
        val title = viewer.pageFragment!!.getFragmentName(viewer).build().toString()
        // The title is the failure message, and it must name the first file and its position, 1/4.
        assertTrue(title, title.startsWith("fox.png") && title.endsWith("1/4"))
    }

    @Test
    fun historyListsOpenedThreadsNewestFirst() {
        // 1008 is opened first and 1001 last, so newest first puts 1001 ahead of 1008.
        for (threadId in listOf("1008", "1001")) {
            val thread = open(main, feedContext("an", threadId))
            waitFor { shownCommentIds(thread).isNotEmpty() }
        }

        val history = open(main, PageContextBuilder(PageType.HISTORY, Source.FEI).build())
        waitFor { shownCommentIds(history).size >= 2 }
        // Only the first two history entries are compared.
        assertEquals(listOf("1001", "1008"), shownCommentIds(history).take(2))
    }

    /**
     * A null threadId gives the board's feed, and a given one gives that thread.
     */
    private fun feedContext(boardId: String, threadId: String? = null) =
        PageContextBuilder(PageType.FEED, Source.FOUR_CHAN).apply {
            this.boardId = boardId
            this.threadId = threadId
        }.build()
}
