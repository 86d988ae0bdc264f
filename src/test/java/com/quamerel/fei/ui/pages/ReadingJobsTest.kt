package com.quamerel.fei.ui.pages

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.SystemClock
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.quamerel.fei.R
import com.quamerel.fei.TestApp
import com.quamerel.fei.TestApp.choose
import com.quamerel.fei.TestApp.chooseInSheet
import com.quamerel.fei.TestApp.idle
import com.quamerel.fei.TestApp.nextPage
import com.quamerel.fei.TestApp.open
import com.quamerel.fei.TestApp.passOpenGuard
import com.quamerel.fei.TestApp.shownCommentIds
import com.quamerel.fei.TestApp.title
import com.quamerel.fei.TestApp.waitFor
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.MainActivity
import com.quamerel.fei.common.cards.BaseCardView
import com.quamerel.fei.common.cards.CardCollectionAdapter
import com.quamerel.fei.common.cards.CommentBuilder
import com.quamerel.fei.common.cards.getCardInfo
import com.quamerel.fei.common.cards.getProcessedCards
import com.quamerel.fei.common.cards.headlineTimeFormat
import com.quamerel.fei.common.data.store.FeedConfigEntry
import com.quamerel.fei.common.data.store.FeedOrder
import com.quamerel.fei.common.data.store.FeedView
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.data.store.trackedThreadStore
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.CardBuilder
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.records.getBoardMetadata
import com.quamerel.fei.common.settings.DefinedValue
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.common.settings.longPressOnThumbnailToSave
import com.quamerel.fei.common.settings.showSpoilers
import com.quamerel.fei.common.settings.titleSearchEngine
import com.quamerel.fei.ui.image.MediaAssetsScroller
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.ListAdapter
import com.quamerel.fourchan.FourChanApp
import com.quamerel.fourchan.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Reading the board from the app's start: Explore, catalogs, threads, search, links, albums, the
 * media viewer, the archive, popular threads, a deleted thread and the moves inside a thread, on
 * the stand-in board server. Pages open the way a user opens them: drawer, menus and taps.
 */
@RunWith(RobolectricTestRunner::class)
class ReadingJobsTest {

    private lateinit var main: MainActivity

    @Before
    fun launch() {
        // Runs before every test, so pages opened by an earlier test are not on top of this one.
        main = TestApp.launch()
    }

    // J20
    @Test
    fun exploreListsTheBoardsFindsOneByIdAndKeepsFavourites() {
        // Explore can only list boards once their metadata has loaded, so the test waits for one
        // known board first.
        waitFor { getBoardMetadata("an") != null }
        openFromDrawer(R.id.nav_explore)
        // The page type alone is not enough to wait on: the fragment can be in place before its
        // rows are filled.
        waitFor { main.pageFragment is ExplorePage && rowTexts(main).any { it.startsWith("/an/") } }
        val boards = rowTexts(main)
        // Rows are matched by prefix because a row's text carries more than the board id. Passing
        // boards.toString() as the message prints the whole list when the check fails.
        assertTrue(boards.toString(), listOf("/an/", "/diy/", "/trv/").all { id -> boards.any { it.startsWith(id) } })
        assertFalse(boards.toString(), boards.any { it.startsWith("/trash/") })

        // An exact board id opens that board; another text finds none.
        search(main, "/DIY/")
        // The typed "/DIY/" leads to board "diy", so the lookup ignores case and the slashes
        // around the id.
        val board = nextPage(main)
        assertEquals("diy", (board.pageFragment as FeedPage).pageContext.boardId)
        // A text that names no board opens no page; the message is found among the shown text
        // views of the whole window.
        search(main, "nothing")
        assertTrue(texts(main.window.decorView).contains("Could not find board"))

        // The star keeps a board among the favourites, also on the next visit.
        listRow(main, "/an/").findViewById<View>(R.id.icon).performClick()
        // Lets the click's settings write and the list update run before the favourites are read.
        idle()
        assertTrue(getSettings(main).getFavouriteBoards().any { it.id == "an" })
        // Leaving for Home and coming back builds Explore anew, so the second count reflects the
        // stored favourites rather than the first page's state.
        openFromDrawer(R.id.nav_home)
        openFromDrawer(R.id.nav_explore)
        // Listed once among the favourites and once among all boards.
        waitFor { main.pageFragment is ExplorePage && rowTexts(main).count { it.startsWith("/an/") } == 2 }
    }

    // J9
    @Test
    fun catalogShowsThreadsAndATappedThreadShowsItsFormattedPosts() {
        // A feed context without a thread id gives the board's catalog.
        val catalog = open(main, feedContext("an"))
        // Cards arrive after an asynchronous load, so the test polls until the thread's card is
        // shown.
        waitFor { shownCommentIds(catalog).contains("1001") }
        val threadCard = cardView(catalog, "1001")
        val headline = threadCard.headline.text.toString()
        // These counts come from the board's catalog data;
        // replyCountsComeFromTheBoardAndFromTheThreadsQuotes checks the same text without the
        // page.
        assertTrue(headline, headline.contains("5 Replies") && headline.contains("3 Images"))
        assertTrue(threadCard.comment.text.toString().startsWith("Post your favourite animal pictures\nFoxes, birds"))
        // The holder is nullable on the card; !! makes the test fail outright if this layout has
        // none.
        assertEquals(View.VISIBLE, threadCard.thumbnailHolder!!.visibility)

        // Called just before each tap or menu choice whose resulting page is then taken with
        // nextPage.
        passOpenGuard()
        threadCard.body.performClick()
        val thread = nextPage(catalog)
        // Six posts: the opening post plus the five replies counted in the catalog headline.
        waitFor { shownCommentIds(thread).size == 6 }
        val theme = getColorTheme()

        // Post 1002 starts by quoting the opening post, so the quote text and its clickable span
        // sit at the start of the comment.
        val quoting = cardView(thread, "1002")
        val quote = quoting.comment.text as Spanned
        assertTrue(quote.toString(), quote.contains(">>1001 (OP)"))
        assertTrue(quote.getSpans(0, 1, ClickableSpan::class.java).isNotEmpty())
        val fileInfo = quoting.headline.text.toString()
        // The post time is stored in seconds and the format takes milliseconds: 1700000100 * 1000L
        // gives 1700000100000. The L keeps the product a Long, because it does not fit in an Int.
        assertTrue(fileInfo, listOf("JPG", "meadow.jpg", headlineTimeFormat.format(1700000100 * 1000L)).all { it in fileInfo })

        val greentext = cardView(thread, "1003").comment.text as Spanned
        // foregroundAt takes the last span over that character, so a colour set later in the
        // comment wins over one set before it.
        assertEquals(theme.commentQuote, foregroundAt(greentext, greentext.indexOf(">be me")))
        val spoiler = greentext.indexOf("the neighbour's cat")
        // This test leaves showSpoilers untouched and expects the shown background;
        // quoteLinksSpoilersAndTitleSearchAnswerTaps turns the setting off to see the hidden one.
        assertEquals(theme.commentTeaserShown, backgroundAt(greentext, spoiler))
    }

    // J9
    @Test
    fun pullToRefreshShowsAReplyPostedMeanwhile() {
        // Thread 2001 on diy, so a reply posted here does not change the posts of the an threads
        // that other tests count.
        val thread = open(main, feedContext("diy", "2001"))
        waitFor { shownCommentIds(thread).isNotEmpty() }
        val before = shownCommentIds(thread)

        // The uptime makes the text differ on every run, so the contains check can only match this
        // reply.
        val comment = "Pull to see me ${SystemClock.uptimeMillis()}"
        // The reply goes straight to the server, so the open page only learns of it by reloading.
        postReply("diy", "2001", comment)
        val refresh = thread.findViewById<SwipeRefreshLayout>(R.id.feed_swipe_refresh)
        // The drag alone puts the layout into its refreshing state, which is checked right after.
        pull(refresh)
        assertTrue(refresh.isRefreshing)
        // The layout calls its listener once the spinner has slid into place, an animation that
        // only runs where frames are drawn; here the listener is called in its place.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        // Exactly one more card after the reload: the reply, and no post lost or repeated.
        waitFor { shownCommentIds(thread).size == before.size + 1 }

        val reply = cardView(thread, shownCommentIds(thread).last()!!)
        assertTrue(reply.comment.text.toString(), reply.comment.text.contains(comment))
        // The spinner is cleared once the reload has finished.
        assertFalse(refresh.isRefreshing)
    }

    // J10
    @Test
    fun searchFeedNarrowsTheCardsToTheTypedText() {
        val catalog = open(main, feedContext("an"))
        // Waits for both the card that will match and one that will not, so the narrowing below is
        // shown on a full list.
        waitFor { shownCommentIds(catalog).containsAll(listOf("1001", "1008")) }
        val all = shownCommentIds(catalog)

        choose(catalog, "Search Feed")
        val editor = catalog.findViewById<EditText>(R.id.title_editor)
        assertEquals(View.VISIBLE, editor.visibility)
        // The filter follows the typed text with no action key; idle lets it apply.
        editor.setText("sparrow")
        idle()
        // Of the catalog's threads, only 1008 contains "sparrow".
        assertEquals(listOf("1008"), shownCommentIds(catalog))

        choose(catalog, "Close Search")
        // Closing the search brings back every card, in the same order as before.
        assertEquals(all, shownCommentIds(catalog))
        assertEquals(View.GONE, editor.visibility)
    }

    // J11
    @Test
    fun quoteLinksSpoilersAndTitleSearchAnswerTaps() {
        // With spoilers off, the spoiler starts hidden and the tap below has something to reveal.
        showSpoilers.setValue(main, DefinedValue.OFF)
        // A fixed engine makes the started search address predictable.
        titleSearchEngine.setValue(main, DefinedValue.DUCK_DUCK_GO_ENGINE)
        val thread = open(main, feedContext("an", "1001"))
        waitFor { shownCommentIds(thread).size == 6 }
        val theme = getColorTheme()

        // A quote of a post in this thread brings that post into view, marked.
        tap(cardView(thread, "1004").comment, ">>1002")
        // Lets the scroll and the highlight finish before the card is looked up.
        idle()
        assertEquals(View.VISIBLE, cardView(thread, "1002").highlightBoarder.visibility)

        // A quote of another board's post opens that thread at the post.
        passOpenGuard()
        // The link names only board trv and post 3002; the page that opens has thread 3001, so the
        // post's thread is found for the link.
        tap(cardView(thread, "1007").comment, ">>>/trv/3002")
        val other = nextPage(thread).pageFragment as FeedPage
        assertEquals(listOf("trv", "3001", "3002"), listOf(other.pageContext.boardId, other.pageContext.threadId, other.pageContext.startAtId))

        // A hidden spoiler shows its text after a tap.
        val spoilerCard = cardView(thread, "1003")
        val hidden = spoilerCard.comment.text as Spanned
        assertEquals(theme.commentTeaserHidden, backgroundAt(hidden, hidden.indexOf("the neighbour's cat")))
        // Tapping the spoiler text turns its background from the hidden colour to the shown one.
        tap(spoilerCard.comment, "the neighbour's cat")
        idle()
        // The card is looked up again after the tap instead of reusing the text read above.
        val shown = cardView(thread, "1003").comment.text as Spanned
        assertEquals(theme.commentTeaserShown, backgroundAt(shown, shown.indexOf("the neighbour's cat")))

        // The title searches the web with the chosen engine.
        tap(cardView(thread, "1001").comment, "Post your favourite animal pictures")
        // The search is an external ACTION_VIEW activity; Robolectric records it on the shadow
        // instead of starting it.
        val search = shadowOf(thread).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, search.action)
        // The spaces of the title are encoded as %20 in the query.
        assertEquals("https://duckduckgo.com/?q=Post%20your%20favourite%20animal%20pictures", search.dataString)
    }

    // J12
    @Test
    fun threadAlbumShowsTheThreadsImages() {
        val thread = open(main, feedContext("an", "1001"))
        waitFor { shownCommentIds(thread).size == 6 }
        passOpenGuard()
        // Album is chosen from the thread page's menu.
        choose(thread, "View Album")
        val album = nextPage(thread)

        waitFor { shownCommentIds(album).isNotEmpty() }
        // Four of the six posts: the opening post and the three replies counted as images in the
        // catalog.
        assertEquals(listOf("1001", "1002", "1004", "1006"), shownCommentIds(album))
        // The page name built for the album starts with the board, the thread and "album".
        assertTrue(album.pageFragment!!.getFragmentName(album).build().toString().startsWith("/an/1001/album"))
        // Row 0 is in view at the top of a freshly opened list, so its child view is bound.
        val thumbnail = album.findViewById<RecyclerView>(R.id.feed).getChildAt(0).findViewById<View>(R.id.thumbnail)
        assertEquals(View.VISIBLE, thumbnail.visibility)
    }

    // J14
    @Test
    fun mediaViewerSwipesFromAnImageToAGifAndAVideoAndShowsTheComments() {
        // An ALBUM context opens the album directly, without going through the thread page.
        val album = open(main, PageContextBuilder(PageType.ALBUM, Source.FOUR_CHAN).apply {
            boardId = "an"
            threadId = "1001"
        }.build())
        waitFor { shownCommentIds(album).size == 4 }
        passOpenGuard()
        // Tapping an album card opens the media viewer at that card's file.
        album.findViewById<RecyclerView>(R.id.feed).getChildAt(0).performClick()
        val viewer = nextPage(album)

        val pager = viewer.findViewById<ViewPager>(R.id.media_view_pager)
        // Safe calls, because the pager and its adapter may not exist until the viewer has loaded.
        waitFor { pager?.adapter?.count == 4 }
        // single() fails if the viewer holds no MediaAssetsScroller or more than one.
        val scroller = (viewer.pageFragment as MediaViewerPage).childFragmentManager.fragments
            .filterIsInstance<MediaAssetsScroller>().single().scrollerAdapter!!
        // The view for each file is only checked once that asset reports it is ready.
        waitFor { scroller.get(0)?.isAssetReady() == true }
        assertNotNull(scroller.get(0)!!.view!!.findViewById<View>(R.id.image_view))

        // false jumps without the smooth scroll, an animation that needs drawn frames.
        pager.setCurrentItem(2, false)
        idle()
        // Pager index 2 is the third of four files, so the title ends with "3/4".
        assertTrue(title(viewer).startsWith("spinner.gif") && title(viewer).endsWith("3/4"))
        waitFor { scroller.get(2)?.isAssetReady() == true }
        assertNotNull(scroller.get(2)!!.view!!.findViewById<View>(R.id.gif_view))

        // Index 3, the last file, is the video.
        pager.setCurrentItem(3, false)
        idle()
        assertTrue(title(viewer).startsWith("clip.webm"))
        assertNotNull(scroller.get(3)!!.view!!.findViewById<View>(R.id.video_view_image))
        // !! fails the test if the player view has no player attached.
        val player = viewer.findViewById<PlayerView>(R.id.video_player).player!!
        waitFor { player.currentMediaItem != null }
        assertEquals("${StandInServer.baseUrl}/an/1700000001006.webm", player.currentMediaItem!!.localConfiguration!!.uri.toString())

        // The comments panel shows the post of the file in view.
        choose(viewer, "See Comment")
        // See Comment moves the viewer's other pager to item 1, the comments panel.
        assertEquals(1, viewer.findViewById<ViewPager>(R.id.view_pager).currentItem)
        waitFor { shownCommentIds(viewer).contains("1006") }
    }

    // J17
    @Test
    fun archiveListsArchivedThreadsThatOpen() {
        val catalog = open(main, feedContext("an"))
        waitFor { shownCommentIds(catalog).isNotEmpty() }
        passOpenGuard()
        // The archive is chosen from the catalog page's menu.
        choose(catalog, "View Archive")
        val archive = nextPage(catalog)

        waitFor { shownCommentIds(archive).isNotEmpty() }
        assertEquals(listOf("1010"), shownCommentIds(archive))
        passOpenGuard()
        // The tap goes to the row's content view.
        archive.findViewById<RecyclerView>(R.id.feed).getChildAt(0).findViewById<View>(R.id.content).performClick()
        val thread = nextPage(archive)
        waitFor { shownCommentIds(thread).isNotEmpty() }
        // The archived thread holds two posts.
        assertEquals(listOf("1010", "1011"), shownCommentIds(thread))
        assertTrue(cardView(thread, "1010").comment.text.startsWith("Old owl thread"))
    }

    // J18
    @Test
    fun popularShowsTheFrontPagesThreads() {
        openFromDrawer(R.id.nav_popular)
        waitFor { main.pageFragment is PopularThreadsPage }
        val webView = main.findViewById<WebView>(R.id.web_view)
        assertEquals("${StandInServer.baseUrl}/", shadowOf(webView).lastLoadedUrl)

        // The browser would hand the loaded front page to the page's bridge.
        val frontPage = URL("${StandInServer.baseUrl}/").readText()
        // The object the page registered with the WebView under the name "HtmlViewer".
        val bridge = shadowOf(webView).getJavascriptInterface("HtmlViewer")
        // Called by reflection with the fetched page text, in place of the page script that would
        // do it in a browser.
        bridge.javaClass.getMethod("showHTML", String::class.java).apply { isAccessible = true }.invoke(bridge, frontPage)
        waitFor { shownCommentIds(main).isNotEmpty() }

        // Group 1 is the board and group 2 the thread: a link ending "/an/thread/1001" gives "an"
        // and "1001".
        val threadLinks = Regex("//boards\\.4chan\\.org/([a-z0-9]+)/thread/(\\d+)").findAll(frontPage).toList()
        assertTrue(threadLinks.isNotEmpty())
        // The cards appear in the same order as the thread links on the front page.
        assertEquals(threadLinks.map { it.groupValues[2] }, shownCommentIds(main))

        passOpenGuard()
        // The first link's card opens that thread, with the board and thread taken from the link.
        cardView(main, threadLinks[0].groupValues[2]).body.performClick()
        val thread = nextPage(main).pageFragment as FeedPage
        assertEquals(threadLinks[0].groupValues[1], thread.pageContext.boardId)
        assertEquals(threadLinks[0].groupValues[2], thread.pageContext.threadId)
    }

    // J19
    @Test
    fun deletedThreadOffersRetryAndTheArchiveLink() {
        // Thread 1020 does not load as a thread; the page shows a message instead of the list.
        val thread = open(main, feedContext("an", "1020"))
        val message = thread.findViewById<TextView>(R.id.feed_message)
        // Waits until the message is both visible and filled.
        waitFor { message.visibility == View.VISIBLE && message.text.isNotEmpty() }
        assertEquals(View.GONE, thread.findViewById<View>(R.id.feed).visibility)

        // The message carries this address as a tappable link.
        val link = "${StandInServer.baseUrl}/an/thread/1020"
        tap(message, link)
        // The link opens outside the app, recorded by the shadow with the address as its data.
        assertEquals(link, shadowOf(thread).nextStartedActivity.dataString)

        // Retry reloads at once, so refreshing is already true when checked.
        tap(message, "Retry")
        val refresh = thread.findViewById<SwipeRefreshLayout>(R.id.feed_swipe_refresh)
        assertTrue(refresh.isRefreshing)
        waitFor { !refresh.isRefreshing }
        // After the retry the same deleted message and link are shown again.
        assertTrue(message.text.toString(), message.text.contains("deleted") && message.text.contains(link))
    }

    // J54
    @Test
    fun threadMenuScrollsToTopNewAndBottomAndShowsReplies() {
        // The context passed has lastCommentReplyCount 2, so posts after the second reply count as
        // new.
        val thread = open(main, feedContext("an", "1001").let {
            PageContextBuilder(PageType.FEED, Source.FOUR_CHAN).apply {
                boardId = "an"
                threadId = "1001"
                lastCommentReplyCount = 2
            }.build()
        })
        waitFor { shownCommentIds(thread).size == 6 }
        val feed = thread.findViewById<RecyclerView>(R.id.feed)
        val layout = feed.layoutManager as LinearLayoutManager
        // Lets the first layout pass finish before the scroll commands are measured.
        idle()

        choose(thread, "Scroll to Bottom")
        idle()
        // Six posts, so the last position is 5.
        assertEquals(5, layout.findLastVisibleItemPosition())
        choose(thread, "Scroll to Top")
        idle()
        assertEquals(0, layout.findFirstVisibleItemPosition())
        choose(thread, "Scroll to New")
        idle()
        // The new posts start at position 3 (1004, after 1001, 1002 and 1003), so the list leaves
        // the top and brings position 3 into view.
        assertTrue("${layout.findFirstVisibleItemPosition()}", layout.findFirstVisibleItemPosition() > 0)
        assertTrue(3 in layout.findFirstVisibleItemPosition()..layout.findLastVisibleItemPosition())

        // The replies of a post are marked and the first one is brought into view.
        choose(thread, "Scroll to Top")
        idle()
        // A tap on the card's toolbar opens its sheet of actions.
        cardView(thread, "1003").toolbar.performClick()
        chooseInSheet(thread, "View Replies")
        idle()
        val adapter = feed.adapter as CardCollectionAdapter
        // The adapter remembers whose replies are marked.
        assertEquals("1003", adapter.highlightReferenceId)
        // Post 1004 quotes 1003, so its card carries the mark.
        assertEquals(View.VISIBLE, cardView(thread, "1004").highlightBoarder.visibility)
    }

    // J54
    @Test
    fun albumCardMenuOpensFullViewAndTheComment() {
        // With saving on long press turned off, the long press below opens the card's sheet.
        longPressOnThumbnailToSave.setValue(main, DefinedValue.OFF)
        val album = open(main, PageContextBuilder(PageType.ALBUM, Source.FOUR_CHAN).apply {
            boardId = "an"
            threadId = "1001"
        }.build())
        waitFor { shownCommentIds(album).size == 4 }
        // Child 1 is the card of post 1002, whose file is meadow.jpg.
        val card = album.findViewById<RecyclerView>(R.id.feed).getChildAt(1)

        passOpenGuard()
        card.performLongClick()
        chooseInSheet(album, "Full View")
        val viewer = nextPage(album)
        waitFor { viewer.findViewById<ViewPager>(R.id.media_view_pager)?.adapter?.count == 4 }
        // The viewer opens at that card's file, not at the album's first file.
        assertTrue(title(viewer), title(viewer).startsWith("meadow.jpg"))

        passOpenGuard()
        // The same card view is used again: the album page is still present under the viewer that
        // opened from it.
        card.performLongClick()
        chooseInSheet(album, "See Comment")
        val thread = nextPage(album).pageFragment as FeedPage
        // See Comment opens the thread at the card's post.
        assertEquals(listOf("an", "1001", "1002"), listOf(thread.pageContext.boardId, thread.pageContext.threadId, thread.pageContext.startAtId))
    }

    /**
     * Runs the drawer item's action as a tap on it would, without opening the drawer.
     */
    private fun openFromDrawer(navId: Int) {
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(navId, 0)
        idle()
    }

    /** Texts of the rows of a list page, in their order. */
    private fun rowTexts(activity: BaseActivity): List<String> {
        // Returns an empty list while the list or its adapter is missing, so waitFor can poll this
        // before the page has loaded.
        val adapter = activity.findViewById<RecyclerView>(R.id.list)?.adapter as? ListAdapter ?: return emptyList()
        // Only ActionableTextListItem rows count; any other item is dropped.
        return adapter.getItems().mapNotNull { (it as? ActionableTextListItem)?.text?.build()?.toString() }
    }

    /** The last row of a list page whose text starts with [prefix], brought into view. */
    private fun listRow(activity: BaseActivity, prefix: String): View {
        val list = activity.findViewById<RecyclerView>(R.id.list)
        val items = (list.adapter as ListAdapter).getItems()
        // indexOfLast: when a board is listed twice, the later row is used.
        val index = items.indexOfLast { (it as? ActionableTextListItem)?.text?.build()?.toString()?.startsWith(prefix) == true }
        check(index >= 0) { "No row $prefix" }
        // A RecyclerView only binds the rows in view, so the row is scrolled in first; otherwise
        // the view holder below would be null.
        list.scrollToPosition(index)
        idle()
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /** Types into the list page's search field and sends it with the keyboard's action key. */
    private fun search(activity: BaseActivity, text: String) {
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Scrolls to the top so that the row holding the search field is bound.
        list.scrollToPosition(0)
        idle()
        val input = textViews(list).filterIsInstance<EditText>().first()
        input.setText(text)
        // The search can open a board page, which the caller takes with nextPage.
        passOpenGuard()
        // Sends the GO action, as the keyboard's action key would.
        input.onEditorAction(EditorInfo.IME_ACTION_GO)
        idle()
    }
}

/**
 * The rules the reading jobs rest on: how comments are formatted, how a catalog is sorted and how
 * reply counts are shown, on the stand-in's posts and on cards built for the case.
 */
@RunWith(RobolectricTestRunner::class)
class ReadingRulesTest {

    /**
     * A new activity for each test, used here as the Context for the builders.
     */
    private lateinit var main: MainActivity

    @Before
    fun launch() {
        main = TestApp.launch()
    }

    @Test
    fun commentLinksToOtherThreadsDeadLinksFortunesAndWebAddresses() {
        // Posts of threads 1001 and 1008, fetched directly from FourChanApp without opening a
        // page; !! fails if a fetch returns no cards.
        val posts = FourChanApp.getCards(main, feedContext("an", "1001")).cards!! +
            FourChanApp.getCards(main, feedContext("an", "1008")).cards!!
        // Records every link that asks to open a post outside the comment's own thread.
        val opened = mutableListOf<String>()
        // null stands where quotesOfTheUsersPostAndOfTheHighlightedPostStandOut passes the
        // highlighted post's id.
        fun build(commentId: String) = CommentBuilder(main, posts.first { it.commentId == commentId }, null)
            .setFocusExternalHandler { boardId, threadId, commentId -> opened.add("$boardId/$threadId/$commentId") }
            .build()
        val theme = getColorTheme()

        // Links to a post of another thread, on another board or on this one, name that post.
        val crossBoard = build("1007")
        val crossLink = crossBoard.indexOf(">>>/trv/3002")
        assertEquals(theme.commentReference, foregroundAt(crossBoard, crossLink))
        // single() also proves exactly one clickable span covers the link; any View will do as the
        // click target.
        crossBoard.getSpans(crossLink, crossLink + 1, ClickableSpan::class.java).single().onClick(View(main))
        val sameBoard = build("1008")
        val sameLink = sameBoard.indexOf(">>1003")
        // 1008 quotes 1003, a post of thread 1001, so the link leaves its own thread on the same
        // board and goes through the handler too.
        sameBoard.getSpans(sameLink, sameLink + 1, ClickableSpan::class.java).single().onClick(View(main))
        // The handler receives the thread id, not just the post: "trv/3001/3002" and
        // "an/1001/1003", in click order.
        assertEquals(listOf("trv/3001/3002", "an/1001/1003"), opened)

        // A fortune keeps its own colour; a dead link is struck through.
        val fortune = crossBoard.indexOf("Your fortune: Outlook good")
        // The fortune's span carries the colour given in the post's markup.
        assertEquals(Color.parseColor("#20b2aa"), foregroundAt(crossBoard, fortune))
        val dead = build("1006")
        val deadLink = dead.indexOf(">>1005")
        // Post 1005 is not among the thread's posts, so the quote of it is struck through.
        assertTrue(dead.getSpans(deadLink, deadLink + 1, StrikethroughSpan::class.java).isNotEmpty())

        // A web address broken by <wbr> stays one link.
        assertEquals(listOf("https://example.org/birds/a-very-long-path"),
            sameBoard.getSpans(0, sameBoard.length, URLSpan::class.java).map { it.url })

        // A fortune colour that is no colour leaves the comment unreadable.
        val broken = CardBuilder().apply {
            // A card built by hand with only a source and a comment.
            source = Source.FOUR_CHAN
            comment = "<span class=\"fortune\" style=\"color:nocolour\"><br><br><b>Your fortune</b></span>"
        }.build()
        // The whole comment is replaced by the failure text, not shown in part.
        assertEquals("Failed to parse comment", CommentBuilder(main, broken, null).build().toString())
    }

    @Test
    fun quotesOfTheUsersPostAndOfTheHighlightedPostStandOut() {
        val posts = FourChanApp.getCards(main, feedContext("an", "1001")).cards!!
        val own = posts.first { it.commentId == "1002" }
        // A shared store; !! fails the test if it has not been set up.
        val store = trackedThreadStore!!
        // Marks post 1002 as the user's own post.
        store.saveAuthoredThread(own, null)
        // The finally removes the mark even when an assertion fails, so later tests do not see
        // post 1002 as the user's.
        try {
            // Post 1004 quotes both 1002 and 1003; 1003 is passed as the highlighted post.
            val reply = CommentBuilder(main, posts.first { it.commentId == "1004" }, "1003").build()
            assertTrue(reply.toString(), reply.contains(">>1002 (YOU)"))
            // The user's own post is marked with "(YOU)" but not made bold; only the highlighted
            // quote is bold.
            assertFalse(isBold(reply, reply.indexOf(">>1002")))
            assertTrue(isBold(reply, reply.indexOf(">>1003")))
        } finally {
            store.removeAuthoredThread(own)
        }
    }

    @Test
    fun catalogOrderFollowsTheFeedSettings() {
        val board = feedContext("b")
        // Only the fields the sort orders read are set; ids are also used as comment ids.
        fun thread(id: String, latestReply: Long, replies: Long, images: Long) = CardBuilder().apply {
            source = Source.FOUR_CHAN
            boardId = "b"
            threadId = id
            commentId = id
            latestReplyTime = latestReply
            commentReplyCount = replies
            imageReplyCount = images
        }.build()
        // The input order 9, 100, 10 is the board's own order, which BUMP_TIME keeps.
        val infos = getCardInfo(main, board, null, emptyList(), listOf(
            thread("9", latestReply = 300, replies = 1, images = 7),
            thread("100", latestReply = 100, replies = 5, images = 0),
            thread("10", latestReply = 200, replies = 9, images = 3),
        ))
        // Returns the thread ids in the order the processed cards come out.
        fun order(feedOrder: FeedOrder, reverse: Boolean = false) =
            getProcessedCards(main, board, feedConfig(feedOrder, reverse), infos).map { it.card.threadId }

        // The board's own order stands unless another order is chosen.
        assertEquals(listOf("9", "100", "10"), order(FeedOrder.BUMP_TIME))
        // Reverse flips the board's order: 10, 100, 9.
        assertEquals(listOf("10", "100", "9"), order(FeedOrder.BUMP_TIME, reverse = true))
        // Latest replies 300, 200 and 100 give 9, 10, 100.
        assertEquals(listOf("9", "10", "100"), order(FeedOrder.LATEST_REPLY_TIME))
        // Replies 9, 5 and 1 give 10, 100, 9.
        assertEquals(listOf("10", "100", "9"), order(FeedOrder.COMMENT_REPLY_COUNT))
        // Images 7, 3 and 0 give 9, 10, 100.
        assertEquals(listOf("9", "10", "100"), order(FeedOrder.IMAGE_REPLY_COUNT))
        // The newest thread has the highest number, whatever its length.
        assertEquals(listOf("100", "10", "9"), order(FeedOrder.THREAD_ID))
        // As text, a descending sort would also give 9, 10, 100; it is the unreversed order above,
        // 100 first, that shows the ids are compared as numbers.
        assertEquals(listOf("9", "10", "100"), order(FeedOrder.THREAD_ID, reverse = true))
    }

    @Test
    fun replyCountsComeFromTheBoardAndFromTheThreadsQuotes() {
        val board = feedContext("an")
        // Cards of the whole catalog, with their headline texts built.
        val catalog = getCardInfo(main, board, null, emptyList(), FourChanApp.getCards(main, board).cards!!)
        val opening = catalog.first { it.card.commentId == "1001" }.headlineText.toString()
        assertTrue(opening, opening.contains("5 Replies") && opening.contains("3 Images"))

        // Inside a thread each post counts the posts quoting it; posts past the last count seen
        // are new.
        val seen = PageContextBuilder(PageType.FEED, Source.FOUR_CHAN).apply {
            boardId = "an"
            threadId = "1001"
            // The user has seen two replies, so later posts are marked new.
            lastCommentReplyCount = 2
        }.build()
        val posts = getCardInfo(main, seen, null, emptyList(), FourChanApp.getCards(main, seen).cards!!)
        fun headline(commentId: String) = posts.first { it.card.commentId == commentId }.headlineText.toString()
        // Post 1002 is quoted once (by 1004), so the singular "Reply" is used.
        assertTrue(headline("1002"), headline("1002").contains("1 Reply"))
        assertTrue(headline("1003"), headline("1003").contains("2 Replies"))
        // A post nobody quotes shows no reply text at all, neither "Reply" nor "Replies".
        assertFalse(headline("1006"), headline("1006").contains("Repl"))
        // 1002 and 1003 are the two replies already seen, so every later post, 1004, 1006 and
        // 1007, is new; the opening post is not a reply.
        assertEquals(listOf("1004", "1006", "1007"), posts.filter { it.headlineText.toString().contains("New") }.map { it.card.commentId })
    }

    /**
     * Only the order and its reversal change between calls; the other values are fixed ones the
     * constructor requires.
     */
    private fun feedConfig(feedOrder: FeedOrder, reverse: Boolean) = FeedConfigEntry(
        boardId = "b",
        source = Source.FOUR_CHAN,
        feedOrder = feedOrder,
        shouldReverseFeedOrder = reverse,
        feedView = FeedView.CATALOG_LIST,
        feedPortraitColumnCount = 3,
        feedLandscapeColumnCount = 5,
        shouldLimitLineCountForCatalogCard = false,
        catalogCardMaxLineCount = 6,
        shouldLimitLineCountForListCard = false,
        listCardMaxLineCount = 10,
        shouldLimitLineCountForEnlargedCard = false,
        enlargedCardMaxLineCount = 10,
    )

    /**
     * True only for a span whose style is plain BOLD; BOLD_ITALIC is a different value and fails
     * the equality check.
     */
    private fun isBold(text: Spanned, index: Int) =
        text.getSpans(index, index + 1, StyleSpan::class.java).any { it.style == Typeface.BOLD }
}

/**
 * A null thread id gives the board's catalog; a thread id gives that thread.
 */
private fun feedContext(boardId: String, threadId: String? = null): PageContext =
    PageContextBuilder(PageType.FEED, Source.FOUR_CHAN).apply {
        this.boardId = boardId
        this.threadId = threadId
    }.build()

/** The card view that shows a post, brought into view first. */
private fun cardView(activity: BaseActivity, commentId: String): BaseCardView {
    val feed = activity.findViewById<RecyclerView>(R.id.feed)
    val adapter = feed.adapter as CardCollectionAdapter
    // Finds the position in the adapter's data, which holds cards that are not bound to a view.
    val index = adapter.cards.indexOfFirst { it.card.commentId == commentId }
    // Throws IllegalStateException with the id when the feed has no such post.
    check(index >= 0) { "No card $commentId" }
    // Scrolls only when the card is not bound yet, so a card already in view keeps the list where
    // it is.
    if (feed.findViewHolderForAdapterPosition(index) == null) {
        feed.scrollToPosition(index)
        idle()
    }
    // The cast fails if the holder at that position is not a BaseCardView.
    return feed.findViewHolderForAdapterPosition(index) as BaseCardView
}

/** Taps the link or spoiler that starts at [text]. */
private fun tap(view: TextView, text: String) {
    val spanned = view.text as Spanned
    // Uses the first place where the text occurs in the comment.
    val start = spanned.indexOf(text)
    check(start >= 0) { "No \"$text\" in \"$spanned\"" }
    // Clicks the last of the spans returned over the first character; last() throws when no
    // clickable span starts there.
    spanned.getSpans(start, start + 1, ClickableSpan::class.java).last().onClick(view)
}

/** A downward drag on the list, as far as a pull to refresh needs. */
private fun pull(refresh: SwipeRefreshLayout) {
    // The drag runs down the middle of the layout.
    val x = refresh.width / 2f
    val start = SystemClock.uptimeMillis()
    // Down at y 10, then ten moves 60 pixels apart, 10 ms apart, down to y 610: a 600 pixel pull.
    refresh.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 10f, 0))
    for (step in 1..10) {
        refresh.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, x, 10f + step * 60f, 0))
    }
    // The lift at y 610, 120 ms after the down event, ends the gesture at the last move's
    // position.
    refresh.dispatchTouchEvent(MotionEvent.obtain(start, start + 120, MotionEvent.ACTION_UP, x, 610f, 0))
    // Lets the layout handle the release before the caller checks whether it is refreshing.
    idle()
}

/** Posts a reply to the stand-in, as another reader of the board would. */
private fun postReply(boardId: String, threadId: String, comment: String) {
    val connection = URL("${StandInServer.baseUrl}/$boardId/post").openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    // resto names the thread replied to; the comment is URL-encoded, so its spaces and other
    // characters stay in one form field.
    val form = "resto=$threadId&t-response=stand-in&com=${URLEncoder.encode(comment, "UTF-8")}"
    // use closes the output stream after the form is written.
    connection.outputStream.use { it.write(form.toByteArray()) }
    val answer = connection.inputStream.bufferedReader().readText()
    // Throws with the server's reply as the message when the post was not accepted.
    check(answer.contains("Post successful")) { answer }
}

/**
 * null when no colour span covers the character; otherwise the colour of the last one returned, an
 * Int to compare with the theme's colours.
 */
private fun foregroundAt(text: Spanned, index: Int): Int? =
    text.getSpans(index, index + 1, ForegroundColorSpan::class.java).lastOrNull()?.foregroundColor

/**
 * Same as foregroundAt, for background colour spans.
 */
private fun backgroundAt(text: Spanned, index: Int): Int? =
    text.getSpans(index, index + 1, BackgroundColorSpan::class.java).lastOrNull()?.backgroundColor

/**
 * Depth-first in child order; EditText is a TextView, so fields are included too.
 */
private fun textViews(root: View): List<TextView> = when (root) {
    is TextView -> listOf(root)
    is ViewGroup -> (0 until root.childCount).flatMap { textViews(root.getChildAt(it)) }
    else -> emptyList()
}

/**
 * isShown is false when the view or any of its ancestors is hidden, so text on hidden views is
 * left out.
 */
private fun texts(root: View) = textViews(root).filter { it.isShown }.map { it.text.toString() }
