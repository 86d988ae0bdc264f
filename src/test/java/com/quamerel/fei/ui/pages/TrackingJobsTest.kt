/*
 * Runs the bookmark, history, hide, pin, filter, feed-settings and auto-refresh flows from a fresh
 * MainActivity, with relaunch() standing for a restart on the same stores. A second class checks
 * the rules of filter matching and of the tracked-thread update directly against
 * getFeedFilterCollection and the stores. Pages open either through open() or through
 * openFrom/nextController, which build each PageActivity from the intent its opener started and
 * pause the opener; goBack then destroys the child, hands its result back and resumes the opener.
 * replyOnTheBoard posts to the board server, so later fetches see new replies.
 */
package com.quamerel.fei.ui.pages

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.slider.Slider
import com.quamerel.fei.R
import com.quamerel.fei.TestApp
import com.quamerel.fei.TestApp.findAll
import com.quamerel.fei.TestApp.idle
import com.quamerel.fei.TestApp.open
import com.quamerel.fei.TestApp.passOpenGuard
import com.quamerel.fei.TestApp.rows
import com.quamerel.fei.TestApp.shownCommentIds
import com.quamerel.fei.TestApp.tapButton
import com.quamerel.fei.TestApp.tapDialog
import com.quamerel.fei.TestApp.waitFor
import com.quamerel.fei.TestApp.waitForText
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.MainActivity
import com.quamerel.fei.activities.MenuActivity
import com.quamerel.fei.activities.PageActivity
import com.quamerel.fei.common.cards.BaseCardView
import com.quamerel.fei.common.cards.CardCollectionAdapter
import com.quamerel.fei.common.cards.CardType
import com.quamerel.fei.common.cards.getFeedFilterCollection
import com.quamerel.fei.common.cards.getRelevantFeedFilters
import com.quamerel.fei.common.data.core.FeedFilterUrn
import com.quamerel.fei.common.data.store.FeedFilterAction
import com.quamerel.fei.common.data.store.FeedFilterEntry
import com.quamerel.fei.common.data.store.blockedThreadStore
import com.quamerel.fei.common.data.store.feedFilterStore
import com.quamerel.fei.common.data.store.historyStore
import com.quamerel.fei.common.data.store.pinnedThreadStore
import com.quamerel.fei.common.data.store.trackedThreadStore
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.CardBuilder
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.services.getThreadFetchUpdateData
import com.quamerel.fei.common.settings.DefinedValue
import com.quamerel.fei.common.settings.autoRefresh
import com.quamerel.fei.viewmodel.lastBookmarkModificationTime
import com.quamerel.fourchan.FourChanApp
import com.quamerel.fourchan.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Bookmarks and tracking, history, hidden and pinned threads, feed filters, feed settings and
 * auto-refresh, each from the app's start on the stand-in board server: pages open through the
 * drawer, the menus and BaseActivity.openPage, and a restart is a new launch on the same stores.
 */
@RunWith(RobolectricTestRunner::class)
class TrackingJobsTest {

    /**
     * Reassigned after each relaunch, so later helpers that use main talk to the newest launch.
     */
    private lateinit var main: MainActivity

    @Before
    fun launch() {
        main = TestApp.launch()
    }

    @Test
    fun bookmarkFromTheCardMenuStaysListedUntilRemoved() {
        val catalog = open(main, feedContext("an"))
        waitFor { "1008" in shownCommentIds(catalog) }
        // The bookmark goes to the tracked store, so it survives the relaunch, and the bookmark
        // page then lists only 1008.
        chooseFromCardMenu(catalog, "1008", "Bookmark")

        main = relaunch()
        openFromDrawer(R.id.nav_bookmark)
        waitFor { visibleIds(main) == listOf("1008") }

        chooseFromCardMenu(main, "1008", "Remove Bookmark")
        waitFor { visibleIds(main).isEmpty() }
        // Removing the bookmark from the page also empties the tracked store.
        assertTrue(trackedThreadStore!!.allTrackedThreadEntries.isEmpty())
    }

    @Test
    fun trackedThreadsAreUpdatedAtTheNextStart() {
        // op is thread 3001's first card, and gone is a card for thread 1020 on /an/ built from
        // JSON rather than fetched.
        val op = FourChanApp.getCards(main, feedContext("trv", "3001")).cards!!.first()
        val gone = FourChanApp.getCard(JSONObject("""{"board": "an", "no": 1020, "resto": 0, "time": 1700000000}"""))
        trackedThreadStore!!.saveBookmarkedThread(op)
        trackedThreadStore!!.saveBookmarkedThread(gone)
        // The reply quotes the opening post, so at the next start the tracked thread has one reply
        // more than the count stored now.
        replyOnTheBoard("trv", "3001", ">>3001\nSame fjord, different year.")

        main = relaunch()
        assertEquals("Bookmarks: 1 New Replies, 1 Recent", waitForText(main, "Bookmarks:"))
        tapButton(main, "View")
        val home = main.pageFragment as HomePage
        waitFor { home.currentPage is BookmarkPage }

        // The page is brought up to date as it comes into view.
        val headlines = { feedOf(home.currentPage!!).cards.associate { it.card.commentId to it.headlineText.toString() } }
        // The bookmark page refetches as it comes into view, so the test waits until the headline
        // shows "(1 Recent)".
        waitFor { headlines()["3001"]?.contains("(1 Recent)") == true }
        assertTrue(headlines()["1020"], headlines()["1020"]!!.contains("Not Tracked"))
        // The stored current count is the op's referencedCount at save time plus the one reply
        // posted.
        assertEquals(op.referencedCount!! + 1, trackedThreadStore!!.getTrackedThreadEntry(op)!!.currentReplyCount)
        // The thread built from JSON is shown as Not Tracked and is marked as needing no further
        // update.
        assertFalse(trackedThreadStore!!.getTrackedThreadEntry(gone)!!.needUpdate)
    }

    @Test
    fun historyAndImpressionsFollowWhatWasRead() {
        val birds = open(main, feedContext("an", "1008"))
        waitFor { shownCommentIds(birds).isNotEmpty() }
        // Read as the board has it now, since other tests reply to this thread too.
        val bench = open(main, feedContext("diy", "2001"))
        // Brings the thread's card up to the board's current reply count before the restart, so
        // the history records what the board has now.
        refreshUntilCurrent(bench, "2001")

        // After a restart the catalog marks the thread read as seen, and as having news once
        // someone replies.
        main = relaunch()
        val catalog = open(main, feedContext("diy"))
        refreshUntilCurrent(catalog, "2001")
        // After the restart the catalog marks the thread read before as Seen.
        assertTrue(headlineOf(catalog, "2001")!!.contains("Seen"))
        replyOnTheBoard("diy", "2001", "Mine has a vise now.")
        refreshUntilCurrent(catalog, "2001")
        assertTrue(headlineOf(catalog, "2001")!!.contains("1 New"))

        openFromDrawer(R.id.nav_history)
        // 2001, read after 1008, is listed first.
        waitFor { visibleIds(main) == listOf("2001", "1008") }
        chooseFromCardMenu(main, "2001", "Remove History")
        waitFor { visibleIds(main) == listOf("1008") }
        chooseFromPageMenu(main, "Clear History")
        waitFor { visibleIds(main).isEmpty() }
        assertTrue(historyStore!!.getAllHistory().isEmpty())
    }

    @Test
    fun hiddenThreadLeavesTheCatalogUntilUnhidden() {
        val catalog = open(main, feedContext("an"))
        waitFor { "1008" in shownCommentIds(catalog) }
        chooseFromCardMenu(catalog, "1008", "Block/Hide Thread")
        // The card leaves the catalog at once, without a refresh.
        assertFalse("1008" in shownCommentIds(catalog))

        main = relaunch()
        val again = open(main, feedContext("an"))
        waitFor { shownCommentIds(again).isNotEmpty() }
        assertFalse("1008" in shownCommentIds(again))

        passOpenGuard()
        chooseFromPageMenu(again, "View Blocked/Hidden")
        val blocked = TestApp.nextPage(again)
        waitFor { visibleIds(blocked) == listOf("1008") }
        chooseFromCardMenu(blocked, "1008", "Unblock/Unhide Thread")
        // Unhiding removes the thread from the blocked page.
        waitFor { shownCommentIds(blocked).isEmpty() }

        // The catalog shows 1008 again only after a Refresh.
        chooseFromPageMenu(again, "Refresh")
        waitFor { "1008" in shownCommentIds(again) }

        // Hidden from inside a thread opened from the archive: the thread closes and the archive drops it.
        passOpenGuard()
        chooseFromPageMenu(again, "View Archive")
        val archive = TestApp.nextPage(again)
        waitFor { "1010" in shownCommentIds(archive) }
        passOpenGuard()
        // Clicking the content of the first archive card opens that thread.
        archive.findViewById<RecyclerView>(R.id.feed).getChildAt(0).findViewById<View>(R.id.content).performClick()
        val thread = TestApp.nextPage(archive)
        waitFor { "1010" in shownCommentIds(thread) }
        chooseFromCardMenu(thread, "1010", "Block/Hide Thread")
        // Hiding from inside the thread finishes it, and its result is handed to the archive by
        // hand, as the system would deliver it.
        assertTrue(thread.isFinishing)
        shadowOf(archive).receiveResult(thread.intent, shadowOf(thread).resultCode, shadowOf(thread).resultIntent)
        assertFalse("1010" in shownCommentIds(archive))
    }

    @Test
    fun pinnedThreadLeadsItsCatalogWithItsTag() {
        val catalog = open(main, feedContext("an"))
        waitFor { shownCommentIds(catalog).size >= 3 }
        // Pins the last shown card so that its move to the top can be seen; the wait above makes
        // sure there are at least three cards.
        val last = shownCommentIds(catalog).last()!!
        chooseFromCardMenu(catalog, last, "Pin to Top")
        assertEquals(last, shownCommentIds(catalog).first())

        main = relaunch()
        val again = open(main, feedContext("an"))
        waitFor { shownCommentIds(again).isNotEmpty() }
        assertEquals(last, shownCommentIds(again).first())
        // The kicker is read from a freshly bound view made by boundCard, not from a view on
        // screen.
        assertTrue(boundCard(again, last).kicker.text.toString().contains("PINNED"))
    }

    @Test
    fun filterHidesHighlightsAndGoesAsEditedOrDeleted() {
        // openFrom(null, ...) opens from main but returns a controller, so the catalog can be
        // paused and resumed as the filter pages stack above it.
        val catalog = openFrom(null, feedContext("an"))
        waitFor { "1008" in shownCommentIds(catalog.get()) }

        // A new filter: hide the threads that speak of birds, on /an/.
        var list = openFrom(catalog, filterListContext())
        passOpenGuard()
        tap(list.get(), "Add filter")
        var filter = nextController(list)
        type(filter.get(), "Filter name (Required)", "Birds")
        // A plain pattern whose case differs from the thread's "Birds of" text, which still
        // matches.
        type(filter.get(), "Search pattern", "BIRDS OF")
        tap(filter.get(), "Hide")
        passOpenGuard()
        tap(filter.get(), "Choose affected boards (Required)")
        val boards = nextController(filter)
        // The board row is matched by its leading "/an/", since the row's text may go on after
        // that.
        tapStartingWith(boards.get(), "/an/")
        goBack(boards, filter)
        goBack(filter, list)
        goBack(list, catalog)
        // Waits until 1008 is gone while other threads are still shown, so an empty feed cannot
        // pass.
        waitFor { "1008" !in shownCommentIds(catalog.get()) && shownCommentIds(catalog.get()).isNotEmpty() }

        main = relaunch()
        val again = open(main, feedContext("an"))
        waitFor { shownCommentIds(again).isNotEmpty() }
        assertFalse("1008" in shownCommentIds(again))

        // Edited into a regex that highlights.
        list = openFrom(catalog, filterListContext())
        passOpenGuard()
        tap(list.get(), "Birds")
        filter = nextController(list)
        // Clears the plain pattern so that only the regex decides; "Bird[s]? of the" matches the
        // thread's title.
        type(filter.get(), "Search pattern", "")
        type(filter.get(), "Regex search pattern", "Bird[s]? of the")
        tap(filter.get(), "Highlight")
        goBack(filter, list)
        goBack(list, catalog)
        waitFor { tagsOf(catalog.get(), "1008") == listOf("Birds") }

        // Edited to hide every thread: the message takes the list's place until the filter goes.
        list = openFrom(catalog, filterListContext())
        passOpenGuard()
        tap(list.get(), "Birds")
        filter = nextController(list)
        // "." matches any character, so every thread with any text is hidden and the feed is
        // replaced by its message.
        type(filter.get(), "Regex search pattern", ".")
        tap(filter.get(), "Hide")
        goBack(filter, list)
        goBack(list, catalog)
        val message = catalog.get().findViewById<TextView>(R.id.feed_message)
        waitFor { message.isShown && message.text.toString() == "All threads are filtered." }

        // Deleted: the threads and their highlight come back.
        list = openFrom(catalog, filterListContext())
        passOpenGuard()
        tap(list.get(), "Birds")
        filter = nextController(list)
        chooseFromPageMenu(filter.get(), "Delete Filter")
        // Confirms the deletion, after which the filter page finishes itself, so goBack sends no
        // Back.
        tapDialog("YES")
        goBack(filter, list)
        goBack(list, catalog)
        waitFor { tagsOf(catalog.get(), "1008") == emptyList<String>() }
        // With the filter gone the feed is shown again, its message is hidden, and the store has
        // no filters left.
        assertTrue(feedView(catalog.get()).isShown && !message.isShown)
        assertTrue(feedFilterStore!!.allFilters.isEmpty())
    }

    @Test
    fun feedSettingsLayOutAndSortForAllBoardsOrOne() {
        val catalog = openFrom(null, feedContext("an"))
        waitFor { shownCommentIds(catalog.get()).size >= 3 }
        // Catalog cards are the default layout before any settings change.
        assertEquals(CardType.CATALOG_CARD, cardType(catalog.get(), 0))

        // The common config: a list, by reply count, for every board.
        passOpenGuard()
        chooseFromPageMenu(catalog.get(), "Feed Settings")
        var settings = nextController(catalog)
        // With the common config the choice applies to every board: regular list cards sorted by
        // reply count, highest first, with a missing count taken as 0.
        tap(settings.get(), "List view")
        tap(settings.get(), "Reply count")
        goBack(settings, catalog)
        waitFor { cardType(catalog.get(), 0) == CardType.REGULAR_CARD }
        assertTrue(feedView(catalog.get()).layoutManager is LinearLayoutManager)
        val counts = feedOf(catalog.get()).cards.map { it.card.commentReplyCount ?: 0L }
        assertEquals(counts.sortedDescending(), counts)

        // A custom config for /an/ alone: large images, then a catalog of four columns.
        passOpenGuard()
        chooseFromPageMenu(catalog.get(), "Feed Settings")
        settings = nextController(catalog)
        // Custom config keeps later choices to /an/ alone.
        tap(settings.get(), "Custom config")
        tap(settings.get(), "Large image view")
        goBack(settings, catalog)
        waitFor { cardType(catalog.get(), 0) == CardType.ENLARGED_CARD }

        val other = open(main, feedContext("diy"))
        waitFor { shownCommentIds(other).isNotEmpty() }
        // diy still follows the common list config.
        assertEquals(CardType.REGULAR_CARD, cardType(other, 0))

        passOpenGuard()
        chooseFromPageMenu(catalog.get(), "Feed Settings")
        settings = nextController(catalog)
        tap(settings.get(), "Catalog view")
        // The slider row is found by its label, and setting the slider to 4 gives the portrait
        // catalog four columns.
        rows(settings.get()).first { row ->
            findAll<TextView>(row).any { it.text.startsWith("Number of columns to display in catalog view in portrait") }
        }.let { findAll<Slider>(it).first().value = 4f }
        goBack(settings, catalog)
        waitFor { (feedView(catalog.get()).layoutManager as? StaggeredGridLayoutManager)?.spanCount == 4 }

        main = relaunch()
        val again = open(main, feedContext("an"))
        waitFor { shownCommentIds(again).isNotEmpty() }
        // The /an/ custom column count is still in effect after the restart.
        assertEquals(4, (feedView(again).layoutManager as StaggeredGridLayoutManager).spanCount)
    }

    @Test
    fun autoRefreshCountsDownRefetchesAndStartsOver() {
        // The setting takes effect from the next start.
        autoRefresh.setValue(main, DefinedValue.ON)
        main = relaunch()
        val thread = open(main, feedContext("trv", "3001"))
        // Waits until the refresh button shows a countdown.
        waitFor { shownCommentIds(thread).isNotEmpty() && secondsLeft(thread) != null }

        val start = secondsLeft(thread)!!
        // One second of main-looper time lowers the countdown by one.
        idleFor(Duration.ofSeconds(1))
        assertEquals(start - 1, secondsLeft(thread))

        replyOnTheBoard("trv", "3001", "Counting down.")
        // Running out the remaining seconds makes the thread refetch, which brings in the new
        // reply.
        idleFor(Duration.ofSeconds(secondsLeft(thread)!!))
        waitFor { feedOf(thread).cards.any { it.card.comment?.contains("Counting down.") == true } }
        // The countdown starts over, so it is again close to its start value, within 5 seconds.
        assertTrue(secondsLeft(thread)!! > start - 5)
    }

    /**
     * Refreshes the feed as its menu does until the thread's card shows the reply count the board
     * has now.
     */
    private fun refreshUntilCurrent(page: PageActivity, commentId: String) {
        val card = { feedOf(page).cards.firstOrNull { it.card.commentId == commentId }?.card }
        val boardId = page.pageFragment!!.pageContext.boardId!!
        // The board's current count is fetched first, and then a single Refresh is issued and the
        // test waits for the card to show that count.
        val current = FourChanApp.getCards(main, feedContext(boardId, commentId)).cards!!.first().commentReplyCount
        waitFor { card() != null }
        chooseFromPageMenu(page, "Refresh")
        waitFor { card()?.commentReplyCount == current }
    }

    private fun openFromDrawer(itemId: Int) {
        val item = main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(itemId)
        // Calls onNavigationItemSelected directly, then waits until main's page fragment is no
        // longer HomePage and has a view.
        main.onNavigationItemSelected(item)
        waitFor { main.pageFragment !is HomePage && main.pageFragment?.view != null }
    }

    /**
     * Opens a page the way the app does; the page it was opened from is paused, as behind a new
     * activity.
     */
    private fun openFrom(from: ActivityController<PageActivity>?, pageContext: PageContext): ActivityController<PageActivity> {
        // main has no controller here, so when from is null only the new page's controller is
        // built.
        passOpenGuard()
        (from?.get() ?: main).openPage(pageContext)
        return if (from == null) nextController(main) else nextController(from)
    }

    private fun nextController(from: ActivityController<PageActivity>): ActivityController<PageActivity> {
        // The opener is paused first, as when a new activity covers it.
        from.pause()
        return nextController(from.get())
    }

    private fun nextController(from: BaseActivity): ActivityController<PageActivity> =
        Robolectric.buildActivity(PageActivity::class.java, shadowOf(from).nextStartedActivity).setup()

    /**
     * Leaves the page with Back (unless it finished itself) and returns to the one below, which
     * gets its result and resumes.
     */
    private fun goBack(page: ActivityController<PageActivity>, to: ActivityController<PageActivity>) {
        // A page that finished itself needs no Back press.
        if (!page.get().isFinishing) page.get().onBackPressed()
        page.pause().stop().destroy()
        val result = shadowOf(page.get())
        // Hands the finished page's result code and intent to the page below, as the system would
        // on return.
        shadowOf(to.get()).receiveResult(page.intent, result.resultCode, result.resultIntent)
        to.resume()
        idle()
    }

    private fun chooseFromCardMenu(activity: BaseActivity, commentId: String, option: String) {
        // Clicking the card's toolbar starts MenuActivity, and the sheet is built from that
        // intent.
        boundCard(activity, commentId).toolbar.performClick()
        val sheet = Robolectric.buildActivity(MenuActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        (findAll<TextView>(sheet.window.decorView).first { it.text.toString() == option }.parent as View).performClick()
        idle()
    }

    /**
     * Runs the page's menu entry as the toolbar or its "More Options" sheet would.
     */
    private fun chooseFromPageMenu(activity: BaseActivity, option: String) {
        // Looks up the option by title among getMenuOptions and runs its action directly.
        activity.pageFragment!!.getMenuOptions(activity).options.first { it.first.title == option }.second()
        idle()
    }

    /**
     * The card as the feed draws it, bound to a view of its own.
     */
    private fun boundCard(activity: BaseActivity, commentId: String): BaseCardView {
        val feed = feedView(activity)
        val adapter = feed.adapter as CardCollectionAdapter
        val index = adapter.cards.indexOfFirst { it.card.commentId == commentId }
        // Creates and binds a fresh holder for the card's adapter position, so a card scrolled
        // away can still be read.
        val holder = adapter.onCreateViewHolder(feed, adapter.getItemViewType(index))
        adapter.onBindViewHolder(holder, index)
        return holder as BaseCardView
    }

    private fun feedView(activity: BaseActivity) = activity.findViewById<RecyclerView>(R.id.feed)

    private fun feedOf(activity: BaseActivity) = feedView(activity).adapter as CardCollectionAdapter

    private fun feedOf(page: BasePage) = page.requireView().findViewById<RecyclerView>(R.id.feed).adapter as CardCollectionAdapter

    /**
     * The item view type is used as an index into CardType.entries.
     */
    private fun cardType(activity: BaseActivity, index: Int) = CardType.entries[feedOf(activity).getItemViewType(index)]

    private fun headlineOf(activity: BaseActivity, commentId: String) =
        feedOf(activity).cards.firstOrNull { it.card.commentId == commentId }?.headlineText?.toString()

    private fun tagsOf(activity: BaseActivity, commentId: String) =
        feedOf(activity).cards.firstOrNull { it.card.commentId == commentId }?.filterCollection?.highlightTags

    /**
     * The cards shown; none while the feed is hidden behind its message.
     */
    private fun visibleIds(activity: BaseActivity): List<String?> =
        if (feedView(activity)?.visibility == View.VISIBLE) shownCommentIds(activity) else emptyList()

    /**
     * The seconds the refresh button counts down from, read from its "Refresh\n1m 30s" text.
     */
    private fun secondsLeft(activity: BaseActivity): Long? {
        val text = findAll<TextView>(activity.findViewById(R.id.fabs_list)).map { it.text.toString() }
            .firstOrNull { it.startsWith("Refresh\n") } ?: return null
        // For "Refresh\n1m 30s" the parts are "1m" and "30s"; each drops its last letter and a
        // minute part is multiplied by 60, so the result is 60 + 30 = 90.
        return text.removePrefix("Refresh\n").split(" ").sumOf { part ->
            part.dropLast(1).toLong() * if (part.endsWith("m")) 60 else 1
        }
    }

    private fun rows(activity: BaseActivity) = rows(activity.findViewById<RecyclerView>(R.id.list))

    private fun tap(activity: BaseActivity, text: String) {
        // Clicks the first TextView in any row whose text matches exactly, then runs the looper.
        rows(activity).flatMap { findAll<TextView>(it) }.first { it.text.toString() == text }.performClick()
        idle()
    }

    private fun tapStartingWith(activity: BaseActivity, text: String) {
        rows(activity).flatMap { findAll<TextView>(it) }.first { it.text.startsWith(text) }.performClick()
        idle()
    }

    private fun type(activity: BaseActivity, hint: String, text: String) {
        // Finds the field by its hint and only sets the text; the looper is not run.
        rows(activity).flatMap { findAll<EditText>(it) }.first { it.hint?.toString() == hint }.setText(text)
    }

    private fun filterListContext() = PageContextBuilder(PageType.FILTER_LIST, Source.FEI).build()

}

/**
 * The rules that the filters and the tracked-thread update rest on, against the app's own stores.
 */
@RunWith(RobolectricTestRunner::class)
class TrackingRulesTest {

    private lateinit var main: MainActivity

    @Before
    fun launch() {
        main = TestApp.launch()
    }

    @Test
    fun textPatternsIgnoreCaseWhileRegexesKeepIt() {
        // The filename "Sparrow" lets the filename field match as well as the comment.
        val card = card(title = "Birds of the week", comment = "Sparrow edition", filename = "Sparrow")

        // "SPARROW, owl" matches although that whole string is nowhere in the card, so its terms
        // are tried apart and case is ignored.
        assertEquals(listOf("text"), tagsFor(card, filter("text", pattern = "SPARROW, owl")))
        // A regex keeps case: "sparrow" misses "Sparrow", while the "(?i)" flag matches it.
        assertEquals(emptyList<String>(), tagsFor(card, filter("regex", regex = "sparrow")))
        assertEquals(listOf("regex"), tagsFor(card, filter("regex", regex = "(?i)sparrow")))
        // Only the chosen fields count, and a regex that does not compile matches nothing.
        assertEquals(emptyList<String>(), tagsFor(card, filter("title", pattern = "Sparrow", comment = false, filename = false)))
        // "Birds[" does not compile and yields no tags instead of throwing.
        assertEquals(emptyList<String>(), tagsFor(card, filter("broken", regex = "Birds[")))
    }

    @Test
    fun hidingComesFirstAndTheUsersPinOutranksTheFilters() {
        val card = card(title = "Birds of the week", comment = "Sparrow edition")
        feedFilterStore!!.addFilter(FeedFilterUrn("1"), filter("seen", pattern = "sparrow", pinToTop = true))
        feedFilterStore!!.addFilter(FeedFilterUrn("2"), filter("small", action = FeedFilterAction.MINIMIZE, pattern = "edition"))
        val catalog = feedContext("an")

        var filters = getRelevantFeedFilters(catalog)
        var result = getFeedFilterCollection(catalog, filters, null, card, card.title!!, card.comment!!)
        assertEquals(listOf("seen"), result.highlightTags)
        assertEquals(listOf("small"), result.minimizedTags)
        // The pin comes from filter "seen"; unpinning the card in pinnedThreadStore turns it off
        // even though the filter still asks for it.
        assertTrue(result.pinToTop)
        pinnedThreadStore!!.unpinThread(card)
        assertFalse(getFeedFilterCollection(catalog, filters, null, card, card.title!!, card.comment!!).pinToTop)

        feedFilterStore!!.addFilter(FeedFilterUrn("3"), filter("gone", action = FeedFilterAction.HIDE, regex = "week$"))
        filters = getRelevantFeedFilters(catalog)
        // getRelevantFeedFilters puts the HIDE filter first, ahead of the two added earlier.
        assertEquals(FeedFilterAction.HIDE, filters.first().feedFilterAction)
        result = getFeedFilterCollection(catalog, filters, null, card, card.title!!, card.comment!!)
        // "week$" matches the end of the title, and a hidden result carries no highlight or
        // minimize tags and no pin.
        assertTrue(result.isHidden)
        assertEquals(emptyList<String>(), result.highlightTags + result.minimizedTags)
        assertFalse(result.pinToTop)
    }

    @Test
    fun trackingUpdateCountsStopsAndSkipsByTheRules() {
        val store = trackedThreadStore!!
        val rules = threadCards("an", "1012").first()
        val owl = threadCards("an", "1010").first()
        val birds = threadCards("an", "1008").first()
        val fox = threadCards("an", "1001").first()
        // Post 3002 in thread 3001, stored below as the user's own post.
        val answered = threadCards("trv", "3001").first { it.commentId == "3002" }
        // Sticky and closed, archived, blocked, and counts stored above what the board has now.
        store.saveBookmarkedThread(rules)
        store.saveAuthoredThread(owl, null)
        store.saveBookmarkedThread(birds)
        blockedThreadStore!!.block(birds)
        store.saveBookmarkedThread(fox)
        // Stores counts of 9, above what the board has for thread 1001.
        store.updateCount(fox, 9, 9, 9, 9, true)
        // The user's own post gets an answer.
        store.saveAuthoredThread(answered, null)
        // The reply quotes >>3002, the user's own post, which gives the single new reply reported
        // under Posts & Replies.
        replyOnTheBoard("trv", "3001", ">>3002\nWhich pass?")

        main = relaunch()
        assertEquals("Posts & Replies: 1 New Replies, 1 Recent", waitForText(main, "Posts & Replies:"))

        // The sticky, closed thread and the archived one are left needing no update, and the
        // blocked 1008 is not fetched at all.
        assertFalse(trackedThreadStore!!.getTrackedThreadEntry(rules)!!.needUpdate)
        assertFalse(trackedThreadStore!!.getTrackedThreadEntry(owl)!!.needUpdate)
        assertFalse("1008" in getThreadFetchUpdateData(PageType.BOOKMARK)!!.threadFetched)
        // The current count is brought back to the board's value, while lastViewedReplyCount keeps
        // the stored 9 and no new reply is counted for the bookmarks.
        assertEquals(fox.referencedCount!!, trackedThreadStore!!.getTrackedThreadEntry(fox)!!.currentReplyCount)
        assertEquals(9L, trackedThreadStore!!.getTrackedThreadEntry(fox)!!.lastViewedReplyCount)
        assertEquals(0, getThreadFetchUpdateData(PageType.BOOKMARK)!!.newReplyCount)
        assertEquals(answered.referencedCount!! + 1, trackedThreadStore!!.getTrackedThreadEntry(answered)!!.currentReplyCount)

        // With no news on the bookmarks, the snackbar speaks of the own posts only, and its "View"
        // leads to Posts & Replies.
        assertNull(findAll<TextView>(main.window.decorView).firstOrNull { it.text.startsWith("Bookmarks:") })
        passOpenGuard()
        tapButton(main, "View")
        // View starts a page whose PageContext travels under "pageContextParam", and that page is
        // POSTS.
        val opened = shadowOf(main).nextStartedActivity.getParcelableExtra<PageContext>("pageContextParam")
        assertEquals(PageType.POSTS, opened!!.pageType)
    }

    private fun tagsFor(card: Card, filter: FeedFilterEntry) =
        getFeedFilterCollection(feedContext("an"), listOf(filter), null, card, card.title ?: "", card.comment ?: "").highlightTags

    private fun threadCards(boardId: String, threadId: String) =
        FourChanApp.getCards(main, feedContext(boardId, threadId)).cards!!

    /**
     * A card on thread 1008 of /an/, with only the text fields varying.
     */
    private fun card(title: String, comment: String, filename: String? = null) = CardBuilder().apply {
        source = Source.FOUR_CHAN
        boardId = "an"
        threadId = "1008"
        commentId = "1008"
        this.title = title
        this.comment = comment
        imageFilename = filename
    }.build()

    /**
     * Title is always matched; comment and filename are matched unless turned off, and the filter
     * applies only to thread feeds on board an.
     */
    private fun filter(
        name: String,
        action: FeedFilterAction = FeedFilterAction.HIGHLIGHT,
        pattern: String = "",
        regex: String = "",
        comment: Boolean = true,
        filename: Boolean = true,
        pinToTop: Boolean = false,
    ) = FeedFilterEntry(
        createdTime = 1L,
        name = name,
        isEnabled = true,
        source = Source.FEI,
        feedFilterAction = action,
        patternString = pattern,
        regexString = regex,
        isAppliedToTitle = true,
        isAppliedToComment = comment,
        isAppliedToFilename = filename,
        isAppliedToTripcode = false,
        isAppliedToName = false,
        isAppliedToFlagCode = false,
        isAppliedToImageHash = false,
        affectsThreadFeed = true,
        affectsCommendFeed = false,
        affectsArchiveFeed = false,
        applicableBoards = "[an]",
        pinToTop = pinToTop,
    )
}

/**
 * Starts the app again on the same stores, and waits for the start-up update of the tracked threads
 * to end, so that no update is left running into the next test.
 */
private fun relaunch(): MainActivity {
    // Cleared before the launch, so the wait below only ends once the start-up update of this
    // launch sets a new nonzero time.
    lastBookmarkModificationTime = 0L
    val main = TestApp.launch()
    waitFor { lastBookmarkModificationTime != 0L }
    return main
}

private fun idleFor(duration: Duration) {
    // Advances the main looper's clock by the duration and runs what falls due in that time.
    shadowOf(Looper.getMainLooper()).idleFor(duration)
}

private fun feedContext(boardId: String, threadId: String? = null) =
    PageContextBuilder(PageType.FEED, Source.FOUR_CHAN).apply {
        this.boardId = boardId
        this.threadId = threadId
    }.build()

/**
 * The board's own posting form, as another reader replies.
 */
private fun replyOnTheBoard(boardId: String, threadId: String, comment: String) {
    // Each value is URL-encoded, so a comment such as ">>3001\n..." keeps its newline as %0A.
    val form = listOf("resto" to threadId, "com" to comment, "t-response" to "stand-in")
        .joinToString("&") { (name, value) -> "$name=${URLEncoder.encode(value, "UTF-8")}" }
    val connection = URL("${StandInServer.baseUrl}/$boardId/post").openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.outputStream.use { it.write(form.toByteArray()) }
    // The test fails unless the server answers 200, and the body is then read to complete the
    // exchange.
    assertEquals(200, connection.responseCode)
    connection.inputStream.use { it.readBytes() }
}
