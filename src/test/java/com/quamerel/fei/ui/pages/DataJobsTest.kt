/*
 * Drives the app from a launched MainActivity under Robolectric and checks what each user step
 * leaves behind: records in the stores, settings values, texts on screen, files written and the
 * intents the shadow activity recorded. Sections open by running a drawer menu action, and
 * sub-pages by tapping a list row found by its exact text, which chains openFromDataPage into
 * openFromDrawer, openRow, tap and nextPage. Each test gets a fresh main activity from launch, and
 * the stores are nullable globals that the tests dereference with !!. passOpenGuard must come
 * before a tap that opens a page. Recorded intents that are not wanted are cleared before the page
 * the test inspects is read.
 */
package com.quamerel.fei.ui.pages

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.webkit.CookieManager
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.slider.Slider
import com.quamerel.fei.R
import com.quamerel.fei.TestApp
import com.quamerel.fei.TestApp.findAll
import com.quamerel.fei.TestApp.idle
import com.quamerel.fei.TestApp.nextPage
import com.quamerel.fei.TestApp.open
import com.quamerel.fei.TestApp.passOpenGuard
import com.quamerel.fei.TestApp.rows
import com.quamerel.fei.TestApp.shownCommentIds
import com.quamerel.fei.TestApp.shownTexts
import com.quamerel.fei.TestApp.tapDialog
import com.quamerel.fei.TestApp.waitFor
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.MainActivity
import com.quamerel.fei.activities.MenuActivity
import com.quamerel.fei.activities.PageActivity
import com.quamerel.fei.common.cards.BaseCardView
import com.quamerel.fei.common.cards.CardCollectionAdapter
import com.quamerel.fei.common.data.core.BaseStore
import com.quamerel.fei.common.data.core.FeedFilterUrn
import com.quamerel.fei.common.data.store.FeedFilterAction
import com.quamerel.fei.common.data.store.FeedFilterEntry
import com.quamerel.fei.common.data.store.assetFilterStore
import com.quamerel.fei.common.data.store.blockedThreadStore
import com.quamerel.fei.common.data.store.colorThemeStore
import com.quamerel.fei.common.data.store.feedConfigStore
import com.quamerel.fei.common.data.store.feedFilterStore
import com.quamerel.fei.common.data.store.historyStore
import com.quamerel.fei.common.data.store.impressionStore
import com.quamerel.fei.common.data.store.pinnedThreadStore
import com.quamerel.fei.common.data.store.trackedThreadStore
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.isPremiumApp
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.services.RemoteConfig
import com.quamerel.fei.common.services.RemoteMessage
import com.quamerel.fei.common.settings.DefinedValue
import com.quamerel.fei.common.settings.enableExperimentalFeatures
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.common.settings.isDevModeEnabled
import com.quamerel.fei.common.settings.ratingPromptPreference
import com.quamerel.fei.common.settings.showNsfwBoards
import com.quamerel.fei.common.settings.thumbnailImageSize
import com.quamerel.fourchan.FourChanApp
import com.quamerel.fourchan.StandInServer
import java.io.File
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
 * App data (export, import, cache and cookies), the settings hub, About, Contact, Donate, the
 * developer page and the card commands that hand out links, from the app's start: sections open
 * from the drawer, sub-pages by their rows, and what leaves the app is the intent it starts.
 */
@RunWith(RobolectricTestRunner::class)
class DataJobsTest {

    /**
     * Set by launch before every test. Every use of main reads the controller's current activity.
     */
    private lateinit var mainController: ActivityController<MainActivity>
    private val main get() = mainController.get()

    @Before
    fun launch() {
        mainController = TestApp.launchController()
        // The stores are filled in after start, and every test dereferences trackedThreadStore
        // with !!. Waiting here keeps the first access from throwing.
        waitFor { trackedThreadStore != null }
    }

    // J41
    @Test
    fun exportWritesOneFileWithTheChosenParts() {
        // The cards of thread 1001 on board "an", fetched through FourChanApp. The first card is
        // the opening post.
        val op = threadCards().first()
        trackedThreadStore!!.saveBookmarkedThread(op)
        // The home boards live in the settings once they have been changed
        getSettings(main).setSavedBoards(getSettings(main).getSavedBoards().take(2))

        // The Export page opens with every part ticked, so the click below unticks History Threads
        // and leaves the other nine parts of allParts.
        val exportPage = openFromDataPage("Export Data")
        checkBox(exportPage, "History Threads").performClick()
        tap(exportPage, "Export Data")

        // The file path is read back from the "Exported data to " message the page shows.
        val json = JSONObject(exportedFile(exportPage).readText())
        assertEquals(allParts - "historyThreads", json.keys().asSequence().toSet())
        // Tracked threads are keyed by the string form of the card's urn.
        assertTrue(json.getJSONObject("trackedThreads").has(op.urn.toString()))
        assertTrue(json.getJSONObject("settings").has("SAVED_BOARDS"))
    }

    // J42
    @Test
    fun importFromThePickerRestartsTheAppWithTheRecords() {
        // Bookmark, export everything, then drop the bookmark, so only the import can bring it
        // back.
        val op = threadCards().first()
        trackedThreadStore!!.saveBookmarkedThread(op)
        val file = exportAll()
        trackedThreadStore!!.removeBookmarkedThread(op)

        // The picker hands back a document of a provider, which the page reads through a copy
        val document = Uri.parse("content://com.android.providers.downloads.documents/document/${file.name}")
        // Makes the shadow content resolver answer this uri with the exported file's bytes, as a
        // provider would.
        shadowOf(main.contentResolver).registerInputStream(document, file.inputStream())
        val importPage = openFromDataPage("Import Data")
        pick(importPage, document)
        // The row shows the picked document's name, which is the last path segment of the uri.
        assertTrue(rowTexts(importPage).contains(file.name))
        tap(importPage, "Import data")
        // A successful import closes the import page.
        assertTrue(importPage.isFinishing)

        // Back on the main screen the app starts again and says why
        mainController.pause().resume()
        // On resume the main activity finishes itself and starts a new one. That new one is built
        // from the intent it recorded.
        assertTrue(main.isFinishing)
        val restarted = Robolectric.buildActivity(MainActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitFor { shownTexts(restarted).contains("Imported selected data") }
        // The bookmark restored by the import shows up on the bookmarks page of the restarted
        // activity.
        openFromDrawer(restarted, R.id.nav_bookmark)
        waitFor { shownCommentIds(restarted).contains(op.commentId) }
    }

    // J41, J42: every part comes back as it was exported
    @Test
    fun exportThenImportOfEveryPartRestoresThemAll() {
        // The first two cards of the thread: the opening post and its first reply.
        val (op, reply) = threadCards()
        trackedThreadStore!!.saveBookmarkedThread(op)
        trackedThreadStore!!.saveAuthoredThread(reply, "delete-key")
        blockedThreadStore!!.block(reply)
        pinnedThreadStore!!.pinThread(op)
        historyStore!!.saveHistory(op)
        impressionStore!!.saveImpression(op, 1, 5, 3)
        assetFilterStore!!.saveDirectoryAssetFilter("Download/hidden")
        feedFilterStore!!.addFilter(FeedFilterUrn("round-trip"), filterEntry("Round trip"))
        showNsfwBoards.setValue(main, DefinedValue.ON)
        thumbnailImageSize.setValue(main, 150)
        // A snapshot of every store taken before export. None may be empty, so that a store that
        // fails to round-trip cannot pass by being empty on both sides.
        val exported = storedRecords()
        assertTrue(exported.toString(), exported.values.none { it.isEmpty() })

        val file = exportAll()
        // Every store is emptied, and both settings are moved off their exported values, so the
        // asserts below can only pass through the import.
        stores().forEach { wipe(it) }
        showNsfwBoards.setValue(main, DefinedValue.OFF)
        thumbnailImageSize.setValue(main, 80)

        val importPage = openFromDataPage("Import Data")
        pick(importPage, file)
        tap(importPage, "Import data")

        // Each store's records are sorted "key json" strings, so the comparison ignores record
        // order.
        assertEquals(exported, storedRecords())
        assertEquals(DefinedValue.ON, showNsfwBoards.getValue(main))
        // The thumbnail size is read back as a Long, hence 150L.
        assertEquals(150L, thumbnailImageSize.getValue(main))
    }

    // J41, J42: unticked parts stay out of the file and out of the stores; bookmarks and own posts
    // share one record, and each side is left out on its own
    @Test
    fun onlyTheChosenPartsAreExportedAndImported() {
        // Bookmarking and authoring the same post fill two sides of one tracked entry.
        val (op, reply) = threadCards()
        val tracked = trackedThreadStore!!
        tracked.saveBookmarkedThread(op)
        tracked.saveAuthoredThread(op, "delete-key")
        historyStore!!.saveHistory(op)

        val exportPage = openFromDataPage("Export Data")
        // Unticking bookmarks and history leaves own posts among the exported parts.
        checkBox(exportPage, "Bookmarked Threads").performClick()
        checkBox(exportPage, "History Threads").performClick()
        tap(exportPage, "Export Data")
        val postsOnly = JSONObject(exportedFile(exportPage).readText())
        assertFalse(postsOnly.has("historyThreads"))
        val entry = postsOnly.getJSONObject("trackedThreads").getJSONObject(op.urn.toString())
        // Within the one shared record, the bookmark side is written as null while the authored
        // side keeps its delete key.
        assertTrue(entry.isNull("bookmarkedTime"))
        assertEquals("delete-key", entry.getString("deleteKey"))

        // A full export is taken first. The op's record is then cleared on both sides, the reply
        // is bookmarked and history is emptied, so that merge and replace can be told apart after
        // the import.
        val file = exportAll()
        tracked.removeBookmarkedThread(op)
        tracked.removeAuthoredThread(op)
        tracked.saveBookmarkedThread(reply)
        wipe(historyStore!!)

        // Bookmarks only, merged into what is there
        val importPage = openFromDataPage("Import Data")
        pick(importPage, file)
        // Unticking "Replace existing data" makes the import merge. Unticking the two parts keeps
        // own posts and history out of it.
        checkBox(importPage, "Replace existing data").performClick()
        checkBox(importPage, "Posts & Replies").performClick()
        checkBox(importPage, "History Threads").performClick()
        tap(importPage, "Import data")

        // The op's bookmark returns, but its authored time and delete key stay null because Posts
        // & Replies was left out.
        val imported = tracked.getTrackedThreadEntry(op)!!
        assertTrue(imported.bookmarkedTime != null)
        assertNull(imported.authoredTime)
        assertNull(imported.deleteKey)
        // The reply's bookmark survives only because the import merged instead of replacing.
        assertTrue(tracked.getTrackedThreadEntry(reply)?.bookmarkedTime != null)
        assertTrue(historyStore!!.allPairs.isEmpty())
    }

    // J42: the code's messages for a missing file and for a file that is not an export
    @Test
    fun importWithoutAFileOrOfAnotherFileSaysSoAndChangesNothing() {
        val importPage = openFromDataPage("Import Data")
        // Import with nothing picked.
        tap(importPage, "Import data")
        assertShown(importPage, "No file selected")

        // Both plain text and a JSON array are refused with the same message.
        for (content in listOf("not an export", "[1, 2]")) {
            // The same file name is rewritten on each pass and picked again.
            pick(importPage, File(main.cacheDir, "notes.json").apply { writeText(content) })
            tap(importPage, "Import data")
            assertShown(importPage, "Failed to parse selected file")
        }
        // A refused import leaves the page open.
        assertFalse(importPage.isFinishing)
    }

    // J43
    @Test
    fun clearingCacheAndCookiesEmptiesThemAndSaysSo() {
        // A file inside a cache subfolder, which the clearing must delete along with its folder
        // contents.
        val cached = File(main.cacheDir, "video_cache/part").apply { parentFile!!.mkdirs(); writeText("x") }
        val cookies = CookieManager.getInstance()
        // A cookie for the server's base URL, which the clearing must remove.
        cookies.setCookie(StandInServer.baseUrl, "pass_enabled=1")
        openFromDrawer(main, R.id.nav_data)

        tap(main, "Clear all cached data")
        // The clearing only runs after the confirmation dialog is answered YES.
        tapDialog("YES")
        // The deletion is awaited, since the file may still exist right after the dialog closes.
        waitFor { !cached.exists() }
        assertShown(main, "Cached data deleted")

        tap(main, "Clear all cookies")
        tapDialog("YES")
        assertNull(cookies.getCookie(StandInServer.baseUrl))
        assertShown(main, "Cookies deleted")
    }

    // J45
    @Test
    fun settingsChangesAreKeptAndTakeEffect() {
        // Each openRow starts a fresh settings sub-page, so every change is made on its own page.
        openFromDrawer(main, R.id.nav_settings)
        checkBox(openRow(main, "Feed"), "Show comment and image index").performClick()
        // The sliders are set by assigning their value directly, in place of a drag.
        slider(openRow(main, "Images and Videos"), "The number of additional images").value = 3f
        slider(openRow(main, "Appearances"), "Comment text size").value = 20f

        // Kept: the pages show the new values when they open again
        assertTrue(checkBox(openRow(main, "Feed"), "Show comment and image index").isChecked)
        // Pages opened again read the stored values, so these checks show the changes were saved.
        assertEquals(20f, slider(openRow(main, "Appearances"), "Comment text size").value)

        // In effect: the thread's index bar and text size, the viewer's preloading
        val thread = open(main, feedContext("an", "1001"))
        // Waits until more than the opening post is bound, so card 1002 can be found.
        waitFor { shownCommentIds(thread).size > 1 }
        assertEquals(View.VISIBLE, thread.findViewById<View>(R.id.feed_metadata_holder).visibility)
        // TextView.textSize is in pixels, so 20sp is converted with the display metrics before the
        // comparison.
        val sp20 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, thread.resources.displayMetrics)
        assertEquals(sp20, cardView(thread, "1002").comment.textSize)
        // The index bar keeps counting after a feed config change gives the list a new layout manager
        val feed = thread.findViewById<RecyclerView>(R.id.feed)
        // The current layout manager is kept, so that its replacement after the config change can
        // be detected.
        val manager = feed.layoutManager
        thread.notifyFeedConfigChange()
        waitFor { feed.layoutManager !== manager }
        // Scrolling far past the end puts the last item in view. The index bar should then read
        // count/count, for example "42/42 Re" with 42 items.
        feed.scrollBy(0, 100_000)
        idle()
        val count = feed.adapter!!.itemCount
        assertTrue(thread.findViewById<TextView>(R.id.feed_metadata).text.startsWith("$count/$count Re"))
        // Back to the top so the opening post's card is bound before its image is tapped.
        feed.scrollToPosition(0)
        idle()
        passOpenGuard()
        cardView(thread, "1001").itemView.findViewById<View>(R.id.media_image_view).performClick()
        val viewer = nextPage(thread)
        waitFor { viewer.findViewById<ViewPager>(R.id.media_view_pager)?.adapter != null }
        // The viewer preloads as many pages as the slider was set to, here 3.
        assertEquals(3, viewer.findViewById<ViewPager>(R.id.media_view_pager).offscreenPageLimit)
    }

    // J46
    @Test
    fun aboutShowsTheVersionOpensItsPagesAndHandsOutRateAndShare() {
        openFromDrawer(main, R.id.nav_about)
        assertTrue(rowTexts(main).toString(), rowTexts(main).contains("Version: 3.0.110 (30110)"))

        // Opening Licenses here is the first tap on that row.
        val licenses = openRow(main, "Licenses")
        assertTrue(rowTexts(licenses).containsAll(listOf("Glide", "Moshi", "jsoup")))
        // A listed name opens its license text
        tap(licenses, "Glide")
        // A license row holds the library's name, a blank line and then the license text.
        assertTrue(rowTexts(licenses).toString(), rowTexts(licenses).any { it.startsWith("Glide\n\nBSD License") })
        assertTrue(openRow(main, "Terms of User Policy").pageFragment is PolicyPage)
        assertTrue(rowTexts(openRow(main, "Change Log")).any { it.startsWith("Version 3.0.110") })

        // Taps 2 to 7 follow each other too fast to open anything; the 8th opens the developer page
        repeat(6) { tap(main, "Licenses") }
        // Drops the intents recorded by the earlier taps, so the page read next is the one the 8th
        // tap starts.
        shadowOf(main).clearNextStartedActivities()
        assertTrue(openRow(main, "Licenses").pageFragment is DeveloperPage)

        tap(main, "Rate this app on Google Play Store")
        val rate = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("market://details?id=${main.packageName}", rate.dataString)
        // Choosing to rate also records the rating prompt as done.
        assertEquals(DefinedValue.PROMPT_SUCCESS, ratingPromptPreference.getValue(main))

        tap(main, "Share Google Play Store link")
        // Sharing goes through a chooser, and the send intent itself rides in its EXTRA_INTENT.
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://play.google.com/store/apps/details?id=${main.packageName}", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    // J47
    @Test
    fun contactOffersTheFeedbackEmailAndItsLinks() {
        openFromDrawer(main, R.id.nav_contact)

        tap(main, "Send feedback via private email")
        // The feedback mail is a SENDTO intent with a bare mailto: uri, and the recipient is
        // passed in EXTRA_EMAIL.
        val email = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:", email.dataString)
        assertEquals(listOf("feedback@app.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // The mail body carries the app's version line.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Version: 3.0.110 (30110)"))

        tap(main, "Open or view issues on Github")
        val issues = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, issues.action)
        assertEquals("https://github.com/example-dev/example-feedback/issues", issues.dataString)

        // A question opens to its answer
        tap(main, "Captcha does not show up")
        // Tapping a question adds a row holding its answer.
        assertTrue(rowTexts(main).any { it.startsWith("Cloudflare may take time to resolve") })
    }

    // J48
    @Test
    fun donateOpensTheStorePageOfThePaidEdition() {
        // The test build is not the paid edition, so the Donate entry is shown in the drawer.
        assertFalse(isPremiumApp(main))
        val donateItem = main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_donate)
        assertTrue(donateItem.isVisible)
        openFromDrawer(main, R.id.nav_donate)

        tap(main, "Purchase paid version of the app")
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.quamerel.donatechan", store.dataString)

        // Hiding the menu entry only hides it and leaves isPremiumApp unchanged.
        checkBox(main, "Show donate side menu option").performClick()
        assertFalse(donateItem.isVisible)
        assertFalse(isPremiumApp(main))
    }

    // J49
    @Test
    fun developerPageSwitchesAndResetsWork() {
        // Seeds a remote config holding message 9, marks that message as shown and sets a fetch
        // time of 1000, so the reset below has values to clear.
        val settings = getSettings(main)
        settings.setRemoteConfig(RemoteConfig(message = RemoteMessage(9, false, "Title", "Text", null, null)))
        settings.setLastShownRemoteMessageId(9)
        settings.setLastRemoteConfigFetchedTime(1000)
        // After this first call, later calls return false, as the later assertion checks.
        settings.shouldShowVersionToolTip()
        openFromDrawer(main, R.id.nav_about)
        // Seven taps on Licenses after opening About, so the openRow below is the 8th tap and
        // opens the developer page.
        repeat(7) { tap(main, "Licenses") }
        shadowOf(main).clearNextStartedActivities()
        val developer = openRow(main, "Licenses")

        checkBox(developer, "Enable dev mode").performClick()
        checkBox(developer, "Enable Experimental Features").performClick()
        assertTrue(settings.isDevModeEnabled())
        assertEquals(DefinedValue.ON, enableExperimentalFeatures.getValue(main))
        openFromDrawer(main, R.id.nav_about)
        // With dev mode on, About lists the developer page as a row of its own.
        assertTrue(rowTexts(main).contains("Developer's Page"))

        tap(developer, "Reset remote config")
        assertShown(developer, "Reset done")
        assertNull(settings.getRemoteConfig()?.message)
        // The reset brings both the shown message id and the fetch time back to 0.
        assertEquals(listOf(0L, 0L), listOf(settings.getLastShownRemoteMessageId(), settings.getLastRemoteConfigFetchedTime()))

        assertFalse(settings.shouldShowVersionToolTip())
        // Resetting the update notification makes the tooltip due again.
        tap(developer, "Reset update notification")
        assertTrue(settings.shouldShowVersionToolTip())
    }

    // J51, J52, J53, J55
    @Test
    fun cardMenuHandsOutTheLinksReportSearchAndResponseOfTheCard() {
        // Dev mode is switched on before the thread opens.
        isDevModeEnabled.setValue(main, DefinedValue.ON)
        val thread = open(main, feedContext("an", "1001"))
        waitFor { shownCommentIds(thread).size > 1 }
        // A link to reply 1002 is the thread's URL with the post number as its fragment.
        val link = "${StandInServer.baseUrl}/an/thread/1001#p1002"

        chooseOnCard(thread, "1002", "Open Link")
        assertViewIntent(thread, link)

        chooseOnCard(thread, "1002", "Share Link")
        // As with About's share, the send intent is read from the chooser's EXTRA_INTENT.
        val share = shadowOf(thread).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT))

        chooseOnCard(thread, "1002", "Copy Link")
        assertEquals(link, clipboardText(thread))
        assertShown(thread, "Copied link: $link")

        chooseOnCard(thread, "1002", "Report")
        assertViewIntent(thread, "${StandInServer.baseUrl}/an/imgboard.php?mode=report&no=1002")

        chooseOnCard(thread, "1002", "Search Image")
        val search = Uri.parse(shadowOf(thread).nextStartedActivity.dataString)
        // The image search hands the post's image URL in the "url" query parameter, and the file
        // is named after the post's tim value.
        assertEquals("${StandInServer.baseUrl}/an/1700000001002.jpg", search.getQueryParameter("url"))

        chooseOnCard(thread, "1002", "Copy Response")
        val response = JSONObject(clipboardText(thread))
        // The copied response is the post's JSON, checked by its number and tim fields.
        assertEquals(listOf(1002L, 1700000001002L), listOf(response.getLong("no"), response.getLong("tim")))
    }

    // -- helpers --

    private val allParts = setOf(
        "colorThemes", "feedConfigs", "feedFilters", "settings", "blockedThreads", "pinnedThreads",
        "trackedThreads", "historyThreads", "threadImpressions", "directoryFilters",
    )

    /**
     * Every store the export covers. Each is dereferenced with !!, so this fails if any store is
     * not loaded yet.
     */
    private fun stores(): List<BaseStore<*, *>> = listOf(
        colorThemeStore!!, feedConfigStore!!, feedFilterStore!!, blockedThreadStore!!, pinnedThreadStore!!,
        trackedThreadStore!!, historyStore!!, impressionStore!!, assetFilterStore!!,
    )

    /** Every store's records as keys with the JSON they are kept as. */
    private fun storedRecords(): Map<String, List<String>> =
        stores().associate { store -> store::class.java.simpleName to records(store) }

    /**
     * Each record is rendered with the store's own adapter and then sorted, so two stores holding
     * the same records compare equal whatever their order.
     */
    private fun <K : Any, V : Any> records(store: BaseStore<K, V>) =
        store.allPairs.map { (key, value) -> "$key ${store.adapter.toJson(value)}" }.sorted()

    /**
     * Replaces the store's contents with an empty list. The history check after a wipe expects no
     * pairs left.
     */
    private fun <K : Any, V : Any> wipe(store: BaseStore<K, V>) = store.addAllRecords(emptyList(), true)

    /**
     * Fetched from FourChanApp for board "an", thread 1001. The cards list is expected to be
     * non-null.
     */
    private fun threadCards(): List<Card> = FourChanApp.getCards(main, feedContext("an", "1001")).cards!!

    /**
     * A FEED page context for the FOUR_CHAN source that points at one thread.
     */
    private fun feedContext(boardId: String, threadId: String): PageContext =
        PageContextBuilder(PageType.FEED, Source.FOUR_CHAN).apply {
            this.boardId = boardId
            this.threadId = threadId
        }.build()

    /**
     * A fixed filter entry, so that its exported and imported JSON compare equal.
     */
    private fun filterEntry(name: String) = FeedFilterEntry(
        createdTime = 1L,
        name = name,
        isEnabled = true,
        source = Source.FEI,
        feedFilterAction = FeedFilterAction.HIDE,
        patternString = "spam",
        regexString = "",
        isAppliedToTitle = true,
        isAppliedToComment = true,
        isAppliedToFilename = false,
        isAppliedToTripcode = false,
        isAppliedToName = false,
        isAppliedToFlagCode = false,
        isAppliedToImageHash = false,
        affectsThreadFeed = true,
        affectsCommendFeed = false,
        affectsArchiveFeed = false,
        applicableBoards = "[an]",
        pinToTop = false,
    )

    /** Exports every part from the Data page and returns the file written. */
    private fun exportAll(): File {
        // Opens Export from the Data page and exports with the page's default ticks, which cover
        // every part.
        val exportPage = openFromDataPage("Export Data")
        tap(exportPage, "Export Data")
        return exportedFile(exportPage)
    }

    /**
     * Waits for the export message and takes the path after its prefix. The file must exist as a
     * regular file.
     */
    private fun exportedFile(exportPage: PageActivity): File {
        waitFor { shownTexts(exportPage).any { it.startsWith("Exported data to ") } }
        val file = File(shownTexts(exportPage).first { it.startsWith("Exported data to ") }.removePrefix("Exported data to "))
        assertTrue(file.isFile)
        return file
    }

    /**
     * Every data sub-page is reached by opening the Data section from the drawer first.
     */
    private fun openFromDataPage(row: String): PageActivity {
        openFromDrawer(main, R.id.nav_data)
        return openRow(main, row)
    }

    /** The file picker hands back [file] to the import page's first row. */
    private fun pick(importPage: PageActivity, file: File) = pick(importPage, Uri.fromFile(file))

    /**
     * Tapping the first row's first text starts a GET_CONTENT request for a result. The uri is
     * then returned as if the picker had answered RESULT_OK.
     */
    private fun pick(importPage: PageActivity, uri: Uri) {
        rows(importPage.findViewById(R.id.list)).first().let { findAll<TextView>(it).first().performClick() }
        val request = shadowOf(importPage).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(importPage).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun openFromDrawer(activity: MainActivity, navId: Int) {
        // Runs the drawer item's action as a tap would, without opening the drawer.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(navId, 0)
        idle()
    }

    /** Taps a row that opens a page and returns the page. */
    private fun openRow(from: BaseActivity, text: String): PageActivity {
        // Clears the guard first, so the tap below is allowed to open the page.
        passOpenGuard()
        tap(from, text)
        return nextPage(from)
    }

    private fun tap(activity: Activity, text: String) {
        // Matches the first text in the list rows exactly. If no row has that text, first throws
        // and the test fails.
        rows(activity.findViewById(R.id.list))
            .flatMap { findAll<TextView>(it) }
            .first { it.text.toString() == text }
            .performClick()
        idle()
    }

    /**
     * The first checkbox in the rows whose own label is exactly the given text.
     */
    private fun checkBox(activity: Activity, text: String): CheckBox =
        rows(activity.findViewById(R.id.list)).flatMap { findAll<CheckBox>(it) }.first { it.text.toString() == text }

    /**
     * Finds the row by the start of any of its texts, then takes that row's first slider.
     */
    private fun slider(activity: Activity, textStart: String): Slider =
        rows(activity.findViewById(R.id.list))
            .first { row -> findAll<TextView>(row).any { it.text.startsWith(textStart) } }
            .let { findAll<Slider>(it).first() }

    /** Opens the card menu of a post from its toolbar and chooses [title] in the sheet. */
    private fun chooseOnCard(activity: BaseActivity, commentId: String, title: String) {
        // Tapping a card's toolbar starts MenuActivity, which is built here from the recorded
        // intent to stand as the sheet.
        cardView(activity, commentId).toolbar.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MenuActivity::class.java.name, intent.component?.className)
        val sheet = Robolectric.buildActivity(MenuActivity::class.java, intent).setup().get()
        val rows = findAll<TextView>(sheet.window.decorView).filter { it.isShown }
        // Only texts on screen count, and the error lists the shown texts when the title is
        // missing.
        val row = rows.firstOrNull { it.text.toString() == title } ?: error("No \"$title\" in ${rows.map { it.text }}")
        (row.parent as View).performClick()
        idle()
    }

    /**
     * Finds the card by comment id in the adapter and scrolls only when its holder is not bound
     * yet.
     */
    private fun cardView(activity: BaseActivity, commentId: String): BaseCardView {
        val feed = activity.findViewById<RecyclerView>(R.id.feed)
        val index = (feed.adapter as CardCollectionAdapter).cards.indexOfFirst { it.card.commentId == commentId }
        check(index >= 0) { "No card $commentId" }
        if (feed.findViewHolderForAdapterPosition(index) == null) {
            feed.scrollToPosition(index)
            idle()
        }
        // Throws a ClassCastException if the holder is still unbound after the scroll.
        return feed.findViewHolderForAdapterPosition(index) as BaseCardView
    }

    private fun assertViewIntent(activity: Activity, url: String) {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(url, intent.dataString)
    }

    /**
     * Reads the first item of the clipboard's primary clip as text.
     */
    private fun clipboardText(activity: Activity): String =
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    /**
     * All texts of the list rows in row order, whether on screen or not.
     */
    private fun rowTexts(activity: Activity) = rows(activity.findViewById(R.id.list)).flatMap { row ->
        findAll<TextView>(row).map { it.text.toString() }
    }

    /**
     * Passes once the text appears on screen.
     */
    private fun assertShown(activity: Activity, text: String) {
        waitFor { shownTexts(activity).contains(text) }
    }
}
