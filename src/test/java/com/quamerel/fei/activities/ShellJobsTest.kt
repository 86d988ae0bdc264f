/*
 * Robolectric tests that drive the app shell the way a user would. Each test points
 * serverBaseUrlOverride at StandInServer.baseUrl, launches MainActivity through TestApp or
 * Robolectric.buildActivity, then clicks views and pumps the paused main looper with idle, frames
 * or waitFor. Robolectric does not start the activities the app asks for, so openFrom and
 * nextPageController take the started intent and build the PageActivity themselves. handBack then
 * gives the page below a finished page's result in Android's order. Prompts are counted as the
 * growth of ShadowDialog's list of shown dialogs around an action, so counts stay correct even
 * when earlier dialogs are still on that list.
 */
package com.quamerel.fei.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.internal.NavigationMenuItemView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.R as MaterialR
import com.quamerel.fei.R
import com.quamerel.fei.TestApp
import com.quamerel.fei.TestApp.findAll
import com.quamerel.fei.TestApp.passOpenGuard
import com.quamerel.fei.TestApp.rows
import com.quamerel.fei.TestApp.shownCommentIds
import com.quamerel.fei.TestApp.waitFor
import com.quamerel.fei.common.data.store.colorTheme
import com.quamerel.fei.common.data.store.unsetColorTheme
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.Actionable
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.services.RemoteConfig
import com.quamerel.fei.common.services.RemoteMessage
import com.quamerel.fei.common.settings.DefinedValue
import com.quamerel.fei.common.settings.Settings
import com.quamerel.fei.common.settings.clearImageCacheOnExit
import com.quamerel.fei.common.settings.clearPagesOnBackPress
import com.quamerel.fei.common.settings.colorThemeModePhonePreferences
import com.quamerel.fei.common.settings.lastRatingPromptedAt
import com.quamerel.fei.common.settings.serverBaseUrlOverride
import com.quamerel.fei.common.settings.shouldShowExitConfirmationMessage
import com.quamerel.fei.common.settings.showNavExplore
import com.quamerel.fei.common.settings.showVersionToolTip
import com.quamerel.fei.ui.pages.DialogListPage
import com.quamerel.fei.ui.pages.FeedPage
import com.quamerel.fei.ui.pages.FeedbackPage
import com.quamerel.fei.ui.pages.HomePage
import com.quamerel.fourchan.StandInServer
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * The app shell from the launcher on: the drawer, deep links, sub-pages and their results, the
 * menus, the start-up prompts, the theme switch, leaving the app and the list dialogs.
 */
@RunWith(RobolectricTestRunner::class)
class ShellJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * This test's own settings. getSettings would hand back those of a main activity that an
     * earlier test left behind until this test launches one.
     */
    private val settings get() = Settings(app)

    /** The theme lives in process memory, which outlives a test: each starts as a new process. */
    @Before
    @After
    fun forgetTheme() = unsetColorTheme()

    /**
     * Every visible drawer entry has to open its own page type, mark itself checked in the accent
     * colour, and give way to Home on back.
     */
    @Test
    fun drawerItemsOpenTheirSectionsAndBackReturnsHome() {
        val main = TestApp.launch()
        val expected = mapOf(
            R.id.nav_boards to PageType.BOARD_MANAGER, R.id.nav_bookmark to PageType.BOOKMARK,
            R.id.nav_posts to PageType.POSTS, R.id.nav_history to PageType.HISTORY,
            R.id.nav_gallery to PageType.GALLERY, R.id.nav_popular to PageType.POPULAR,
            R.id.nav_explore to PageType.EXPLORE, R.id.nav_settings to PageType.SETTINGS,
            R.id.nav_data to PageType.DATA, R.id.nav_contact to PageType.CONTACT,
            R.id.nav_donate to PageType.DONATE, R.id.nav_about to PageType.ABOUT,
        )
        // Explore is hidden unless the settings show it.
        for ((navId, pageType) in expected.filterKeys { navView(main).menu.findItem(it).isVisible }) {
            tapDrawerItem(main, navId)
            assertEquals(pageType, main.pageFragment?.pageContext?.pageType)
            assertEquals(navId, navView(main).checkedItem?.itemId)
            // The row is bound again by rows(), so its text colour is the one the drawer's adapter
            // picks for the checked item; that colour must be the current theme's accent.
            val rowText = drawerRow(main, navId).findViewById<TextView>(MaterialR.id.design_menu_item_text)
            assertEquals(colorTheme.accent, rowText.currentTextColor)

            // Back on a section page goes back to Home instead of closing the activity, and the
            // drawer's check moves back to nav_home.
            main.onBackPressed()
            idle()
            assertTrue(main.pageFragment is HomePage)
            assertEquals(R.id.nav_home, navView(main).checkedItem?.itemId)
        }
    }

    @Test
    fun boardLinkFromAnotherAppOpensTheThread() {
        serverBaseUrlOverride.setValue(app, StandInServer.baseUrl)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://boards.4chan.org/an/thread/1001"))
        val main = Robolectric.buildActivity(MainActivity::class.java, link).setup().get()

        // The deep link's page is started after a delay on another thread. peekNextStartedActivity
        // looks without using the intent up, so nextPage can still take it on the next line.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        // The link's path gives the board id and the thread id, and both end up in the page
        // context.
        val page = TestApp.nextPage(main).pageFragment as FeedPage
        assertEquals("an", page.pageContext.boardId)
        assertEquals("1001", page.pageContext.threadId)
    }

    @Test
    fun deepLinksOpenOnlyLinksOfTheBoardHost() {
        serverBaseUrlOverride.setValue(app, StandInServer.baseUrl)
        // A null message means the link must open nothing and say nothing. Any other value is the
        // text the activity must show instead of opening a page.
        val cases = mapOf(
            "https://www.4chan.org/" to null,
            "https://example.org/an/thread/1001" to "Deep link unsupported",
            "https://boards.4chan.org/an/thread/notanumber" to "Deep link unsupported",
        )
        for ((url, message) in cases) {
            val link = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val main = Robolectric.buildActivity(MainActivity::class.java, link).setup().get()
            // With a message, its text shows when the delayed handling has run. With no message
            // there is nothing to wait for, so settle gives that handling time before the check
            // that nothing was started.
            if (message != null) waitFor { texts(main.window.decorView).contains(message) }
            else settle()
            assertNull(url, shadowOf(main).peekNextStartedActivity())
            // Comparing two booleans checks both ways: the message shows for the bad links and
            // does not show for the front page.
            assertEquals(url, message != null, texts(main.window.decorView).contains("Deep link unsupported"))
        }
    }

    @Test
    fun subPageClosesBySwipeOrBackAndTheThreadBelowScrollsToTheLastImage() {
        val main = TestApp.launch()
        val threadController = openFrom(main) { main.openPage(anThread(PageType.FEED)) }
        val threadPage = threadController.get()
        val feed = threadPage.findViewById<RecyclerView>(R.id.feed)
        waitFor { feed.childCount > 0 }

        // The same check runs twice, once closing the viewer by a swipe and once by back. Either
        // way the thread below has to scroll to the post whose image was shown last.
        for (close in listOf<(PageActivity) -> Unit>({ swipeRight(it) }, { it.onBackPressed() })) {
            val opImage = feed.getChildAt(0).findViewById<View>(R.id.media_image_view)
            val viewer = openFrom(threadPage) { opImage.performClick() }.get()
            val images = viewer.findViewById<ViewPager>(R.id.media_view_pager)
            // The viewer's pager holds the thread's four images, so item 3 is the last one.
            waitFor { images?.adapter?.count == 4 }
            images.currentItem = 3
            idle()
            close(viewer)
            assertTrue(viewer.isFinishing)

            handBack(threadController, viewer)
            // The test takes post 1006 as the post with the image at index 3. After the result is
            // handed back, the first visible row must be that post's row.
            val lastImagePost = shownCommentIds(threadPage).indexOf("1006")
            assertEquals(lastImagePost, (feed.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
            // The scroll goes back to the top so that getChildAt(0) in the next round is again the
            // first post's row with its image.
            feed.scrollToPosition(0)
            idle()
        }
    }

    @Test
    fun aPageClosingWithAMessageHasThePageBelowShowIt() {
        val main = TestApp.launch()
        val filters = PageContextBuilder(PageType.FILTER_LIST, Source.FEI).build()
        val listController = openFrom(main) { main.openPage(filters) }
        val list = listController.get()

        // Add filter opens the filter page. Delete Filter, confirmed with YES, closes it with a
        // message in its result, and the list page shows that message once handBack has delivered
        // it.
        val deleting = openFrom(list) { tapRow(list, "Add filter") }.get()
        clickToolbarItem(deleting, "Delete Filter")
        tapDialog(ShadowDialog.getLatestDialog(), "YES")
        assertTrue(deleting.isFinishing)

        handBack(listController, deleting)
        assertTrue(texts(list.window.decorView).contains("Filter deleted"))
    }

    @Test
    fun backClosesTheDrawerFirstAndAClearingBackClosesEveryPage() {
        val main = TestApp.launch()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer opens without animation. Back must first close it, with frames letting the
        // closing slide run, and must not finish the activity.
        drawer.openDrawer(GravityCompat.START, false)
        idle()
        main.onBackPressed()
        frames(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)

        // Back on an album with "clear all pages": the thread page below closes as it comes back
        clearPagesOnBackPress.setValue(app, DefinedValue.CLEAR_ALL_PAGES)
        val threadController = openFrom(main) { main.openPage(anThread(PageType.FEED)) }
        val threadPage = threadController.get()
        // Back on the album closes it with a page-clearing result, because of the setting above.
        val albumPage = openFrom(threadPage) { threadPage.openPage(anThread(PageType.ALBUM)) }.get()
        albumPage.onBackPressed()
        assertTrue(albumPage.isFinishing)

        handBack(threadController, albumPage)
        assertTrue(threadPage.isFinishing)
        // On that result the thread page closes too. It passes the same clearing actionable on in
        // its own result under actionableParam, so each page below it closes in its turn.
        val passedOn = shadowOf(threadPage).resultIntent.getParcelableExtra<Actionable>("actionableParam")
        assertTrue(passedOn!!.isClearingPages)
    }

    @Test
    fun toolbarShowsTwoOptionsAndTheRestOpenInTheMoreOptionsSheet() {
        val main = TestApp.launch()
        tapDrawerItem(main, R.id.nav_gallery)
        val menu = main.findViewById<Toolbar>(R.id.page_toolbar).menu
        val titles = (0 until menu.size()).map { menu.getItem(it).title.toString() }
        // The gallery keeps two of its options on the toolbar and adds More Options for all the
        // rest.
        assertEquals(listOf("View Filtered Images", "Filter Gallery", "More Options"), titles)

        clickToolbarItem(main, "More Options")
        // More Options starts MenuActivity, a sheet that is built here from the intent the
        // activity asked for; menu_option_0 is the sheet's first entry.
        val sheetIntent = shadowOf(main).nextStartedActivity
        val sheet = Robolectric.buildActivity(MenuActivity::class.java, sheetIntent).setup().get()
        val option = sheet.findViewById<View>(R.id.menu_option_0)
        assertEquals("Gallery Settings", option.findViewById<TextView>(R.id.text).text.toString())
        // The entry opens a page, and openPage ignores an open that comes too soon after the last
        // one, so the guard has to pass first.
        passOpenGuard()
        option.performClick()
        idle()

        assertTrue(sheet.isFinishing)
        val settingsPage = TestApp.nextPage(main).pageFragment as DialogListPage
        assertEquals("Gallery Settings", settingsPage.getFragmentName(main).build().toString())
    }

    @Test
    fun startShowsWhatsNewAfterAnUpdateThenTheStandInsMessageOnce() {
        // The app is not opened for the first time, and the last version the tooltip covered is
        // older than the installed one, so this launch shows the what's-new dialog.
        settings.setNotFirstAppOpen()
        showVersionToolTip.setValue(app, "3.0.109")
        val main = TestApp.launch()
        val whatsNew = ShadowDialog.getLatestDialog()
        assertTrue(dialogTexts(whatsNew).any { it.endsWith(" 3.0.110") })
        passOpenGuard()
        tapDialog(whatsNew, "SEND FEEDBACK")
        assertTrue(TestApp.nextPage(main).pageFragment is FeedbackPage)

        // That start fetched the stand-in's remote config: its message shows at the next start only
        waitFor { settings.getRemoteConfig()?.message != null }
        var message: Dialog? = null
        // The dialog that the second launch showed is saved for the text check. The third launch
        // shows nothing because the message's id has been stored as shown.
        assertEquals(1, promptsShownBy { TestApp.launch(); message = ShadowDialog.getLatestDialog() })
        assertTrue(dialogTexts(message!!).contains("This message comes from the local stand-in server."))
        assertEquals(0, promptsShownBy { TestApp.launch() })
    }

    @Test
    fun remoteMessageShowsAgainOnlyWhenPersistent() {
        settings.setNotFirstAppOpen()
        showVersionToolTip.setValue(app, "3.0.110")
        // Fetched just now, so no start asks the stand-in again
        settings.setLastRemoteConfigFetchedTime(System.currentTimeMillis())
        // Messages with id 7 count as already shown.
        settings.setLastShownRemoteMessageId(7)

        // Same id without the persistent flag: no prompt.
        settings.setRemoteConfig(RemoteConfig(message = RemoteMessage(7, false, "Seen", "Seen before", null, null)))
        assertEquals(0, promptsShownBy { TestApp.launch() })
        // Same id with the flag set: each of the two launches shows it, 2 in all.
        settings.setRemoteConfig(RemoteConfig(message = RemoteMessage(7, true, "Pinned", "Every start", null, null)))
        assertEquals(2, promptsShownBy { TestApp.launch(); TestApp.launch() })
        // A new id without the flag shows on the first of two launches only. Its id then becomes
        // the last shown one.
        settings.setRemoteConfig(RemoteConfig(message = RemoteMessage(8, false, "New", "Once", null, null)))
        assertEquals(1, promptsShownBy { TestApp.launch(); TestApp.launch() })
        assertEquals(8L, settings.getLastShownRemoteMessageId())
    }

    @Test
    fun ratingPromptWaitsThreeDaysAndNeverMeansNever() {
        settings.setNotFirstAppOpen()
        showVersionToolTip.setValue(app, "3.0.110")
        // No remote message id can be above this one, so no remote message prompt gets into the
        // counts below.
        settings.setLastShownRemoteMessageId(Long.MAX_VALUE)
        // Three days in milliseconds: 72 × 60 × 60 × 1000 = 259,200,000.
        val threeDays = 72 * 60 * 60 * 1000L

        // One minute short of three days since the last prompt: no rating prompt.
        lastRatingPromptedAt.setValue(app, System.currentTimeMillis() - threeDays + 60_000)
        assertEquals(0, promptsShownBy { TestApp.launch() })

        // One minute past three days: one prompt. After LATER, the very next launch shows none.
        lastRatingPromptedAt.setValue(app, System.currentTimeMillis() - threeDays - 60_000)
        assertEquals(1, promptsShownBy { TestApp.launch() })
        tapDialog(ShadowDialog.getLatestDialog(), "LATER")
        assertEquals(0, promptsShownBy { TestApp.launch() })

        lastRatingPromptedAt.setValue(app, System.currentTimeMillis() - threeDays - 60_000)
        TestApp.launch()
        // After NEVER, even a last-prompt time three days back brings no prompt.
        tapDialog(ShadowDialog.getLatestDialog(), "NEVER")
        lastRatingPromptedAt.setValue(app, System.currentTimeMillis() - threeDays - 60_000)
        assertEquals(0, promptsShownBy { TestApp.launch() })
    }

    @Test
    fun drawerHeaderIconSwitchesBetweenLightAndDark() {
        val main = TestApp.launch()
        idle()
        // The light/dark switch sits in the drawer's first header view.
        val picker = navView(main).getHeaderView(0).findViewById<View>(R.id.light_dark_theme_picker)
        val light = colorTheme

        picker.performClick()
        idle()
        assertTrue(settings.shouldUseDarkMode())
        // Going dark uses the stored dark theme's background. That background differs from the
        // light one, is painted on the page holder, and the activity still shows Home.
        assertEquals(settings.getStoredCurrentDarkColorTheme()!!.background, colorTheme.background)
        assertNotEquals(light.background, colorTheme.background)
        assertEquals(colorTheme.background, backgroundOf(main))
        assertTrue(main.pageFragment is HomePage)

        // A second tap goes back to light, with the same background as before the first tap.
        picker.performClick()
        idle()
        assertFalse(settings.shouldUseDarkMode())
        assertEquals(light.background, colorTheme.background)
    }

    @Test
    fun themeFollowsThePhoneWhenTheSettingSaysSo() {
        colorThemeModePhonePreferences.setValue(app, DefinedValue.ON)
        // The night qualifier makes the phone report dark mode; with the setting on, the app
        // follows it at launch.
        RuntimeEnvironment.setQualifiers("+night")
        val main = TestApp.launch()

        assertTrue(settings.shouldUseDarkMode())
        assertEquals(settings.getStoredCurrentDarkColorTheme()!!.background, colorTheme.background)
        assertEquals(colorTheme.background, backgroundOf(main))
    }

    @Test
    fun backOnHomeAsksBeforeLeavingAndTheCacheIsClearedOnExit() {
        shouldShowExitConfirmationMessage.setValue(app, DefinedValue.ON)
        clearImageCacheOnExit.setValue(app, DefinedValue.ON)
        serverBaseUrlOverride.setValue(app, StandInServer.baseUrl)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        waitFor { main.pageFragment is HomePage }
        // A file placed in the video cache. With clear-on-exit on, stopping a finishing activity
        // has to remove it.
        val cached = File(main.cacheDir, "video_cache/part").apply { parentFile!!.mkdirs(); writeText("x") }

        main.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialogTexts(dialog).contains("Do you want to exit app?"))
        // DISABLE MESSAGE turns the confirmation off and keeps the app open. The next back then
        // finishes at once and shows no dialog.
        tapDialog(dialog, "DISABLE MESSAGE")
        assertFalse(main.isFinishing)
        assertFalse(settings.shouldShowExitConfirmationMessage())

        assertEquals(0, promptsShownBy { main.onBackPressed() })
        assertTrue(main.isFinishing)
        controller.pause().stop()
        // waitFor keeps polling because the file is not assumed to be gone by the time stop
        // returns.
        waitFor { !cached.exists() }
    }

    @Test
    fun listDialogsCallBackWithTheChoice() {
        showNavExplore.setValue(app, DefinedValue.ON)
        val main = TestApp.launch()

        // In-activity list dialog: Explore's board settings; closing it refreshes the list
        tapDrawerItem(main, R.id.nav_explore)
        // Before the setting changes, Explore lists /an/ but not the NSFW board /trash/.
        waitFor { rowTexts(main).any { it.startsWith("/an/") } }
        assertFalse(rowTexts(main).any { it.startsWith("/trash/") })
        clickToolbarItem(main, "Boards Settings")
        val dialog = ShadowDialog.getLatestDialog()
        // Tapping the entry stores the setting. Closing the dialog reloads the list, which now
        // also shows /trash/.
        tapDialog(dialog, "Show NSFW boards")
        dialog.dismiss()
        idle()
        assertTrue(settings.shouldShowNsfwBoards())
        assertTrue(rowTexts(main).any { it.startsWith("/trash/") })

        // Full-page list dialog: the pinned tag editor saves what is typed and, once closed,
        // the settings page shows it
        tapDrawerItem(main, R.id.nav_settings)
        val feedSettings = openFrom(main) { tapRow(main, "Feed") }.get()
        val editor = openFrom(feedSettings) { tapRow(feedSettings, "Change pinned tag text") }
        rows(editor.get().findViewById(R.id.list)).flatMap { findAll<EditText>(it) }.first().setText("kept")
        // The editor saves on each change of the text, so the value is stored before the page
        // closes.
        assertEquals("kept", settings.getPinnedTagText())
        editor.get().onBackPressed()
        editor.pause().stop().destroy()
        // Once the editor is destroyed, the feed settings page shows the saved text in capitals.
        assertTrue(rowTexts(feedSettings).any { it.contains("KEPT") })
    }

    // -- helpers --

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

    /** Lets the deep link's short delay pass on its own thread, then runs what it posted. */
    private fun settle() = repeat(10) { idle(); Thread.sleep(30) }

    /** Runs [open], which opens a page the app's way, and starts the PageActivity it asked for. */
    private fun openFrom(from: BaseActivity, open: () -> Unit): ActivityController<PageActivity> {
        // openPage ignores an open made too soon after the last one, so the guard is passed before
        // open runs.
        passOpenGuard()
        open()
        return nextPageController(from)
    }

    /**
     * nextStartedActivity uses up the intent it returns, so each call builds the activity for the
     * next intent that was started.
     */
    private fun nextPageController(from: BaseActivity) =
        Robolectric.buildActivity(PageActivity::class.java, shadowOf(from).nextStartedActivity).setup()

    /** Hands a closed page's result to the page below as Android does: the result, then resume. */
    private fun handBack(below: ActivityController<PageActivity>, closed: PageActivity) {
        below.pause()
        // Robolectric finds the request code from the closed page's request intent. Pausing first
        // means the result arrives before the page below resumes, as on a device.
        shadowOf(below.get()).receiveResult(closed.intent, shadowOf(closed).resultCode, shadowOf(closed).resultIntent)
        below.resume()
        idle()
    }

    /** How many dialogs [action] showed. */
    private fun promptsShownBy(action: () -> Unit): Int {
        // The shown-dialogs list lasts across launches in one test, so only the growth counts.
        // idle lets prompts posted to the looper appear first; two launches that each show a
        // message give 2.
        val before = ShadowDialog.getShownDialogs().size
        action()
        idle()
        return ShadowDialog.getShownDialogs().size - before
    }

    private fun clickToolbarItem(activity: BaseActivity, title: String) {
        val menu = activity.findViewById<Toolbar>(R.id.page_toolbar).menu
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title.toString() == title }
        // The item is run the way a tap runs it, so the activity's own option handling gets the
        // selection.
        menu.performIdentifierAction(item.itemId, 0)
        idle()
    }

    private fun swipeRight(page: PageActivity) {
        idle()
        val layout = page.findViewById<View>(R.id.page_swipe_back_activity)
        val y = layout.height / 2f
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, at: Long) {
            // Every event shares the same down time, so the layout sees one gesture moving over 90
            // ms.
            val event = MotionEvent.obtain(start, start + at, action, x, y, 0)
            layout.dispatchTouchEvent(event)
            event.recycle()
        }
        // From x=20 the finger moves a tenth of the width each step and lifts at 80% of the width
        // past its start. On a 360-pixel layout the moves go from 56 to 308, and the finger lifts
        // at 308.
        touch(MotionEvent.ACTION_DOWN, 20f, 0)
        (1..8).forEach { touch(MotionEvent.ACTION_MOVE, 20f + it * layout.width / 10f, it * 10L) }
        touch(MotionEvent.ACTION_UP, 20f + layout.width * 0.8f, 90)
        frames(layout)
    }

    /** Robolectric draws no frames; each frame's draw would let a sliding view move on. */
    private fun frames(view: View) = repeat(30) {
        // Each step moves the looper clock by one 16 ms frame, about 480 ms in all. computeScroll
        // lets a view that scrolls with a helper move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        view.computeScroll()
    }

    /**
     * rows binds every item of the dialog's first list, including items off screen, so all of its
     * texts are read.
     */
    private fun dialogTexts(dialog: Dialog) = rows(findAll<RecyclerView>(dialog.window!!.decorView).first())
        .flatMap { texts(it) }

    /**
     * The first text that matches exactly is tapped. With no match, first throws and the test
     * fails.
     */
    private fun tapDialog(dialog: Dialog, text: String) {
        rows(findAll<RecyclerView>(dialog.window!!.decorView).first())
            .flatMap { findAll<TextView>(it) }
            .first { it.text.toString() == text }
            .performClick()
        idle()
    }

    /** Row texts of the list page that [activity] shows. */
    private fun rowTexts(activity: BaseActivity) = rows(activity.findViewById(R.id.list)).flatMap { texts(it) }

    /**
     * There is no idle after the click; each caller runs this inside openFrom, which reads the
     * intent the click started.
     */
    private fun tapRow(activity: BaseActivity, text: String) {
        rows(activity.findViewById(R.id.list))
            .flatMap { findAll<TextView>(it) }
            .first { it.text.toString() == text }
            .performClick()
    }

    private fun texts(view: View) = findAll<TextView>(view).map { it.text.toString() }

    /** A page of the stand-in's thread /an/1001 (the thread itself or its album). */
    private fun anThread(pageType: PageType) = PageContextBuilder(pageType, Source.FOUR_CHAN).apply {
        boardId = "an"
        threadId = "1001"
    }.build()

    /**
     * The cast expects the page holder's background to be a plain colour drawable.
     */
    private fun backgroundOf(main: MainActivity) =
        (main.findViewById<View>(R.id.page_content_holder).background as ColorDrawable).color

    private fun navView(main: MainActivity) = main.findViewById<NavigationView>(R.id.nav_view)

    /** The drawer's row for a menu id, bound as the drawer's list binds it. */
    private fun drawerRow(main: MainActivity, navId: Int): NavigationMenuItemView =
        rows(navView(main).getChildAt(0) as RecyclerView)
            .filterIsInstance<NavigationMenuItemView>()
            .first { it.itemData?.itemId == navId }

    /**
     * The row is made by the drawer's own adapter, so clicking it goes through the drawer's own
     * selection handling.
     */
    private fun tapDrawerItem(main: MainActivity, navId: Int) {
        drawerRow(main, navId).performClick()
        idle()
    }
}

