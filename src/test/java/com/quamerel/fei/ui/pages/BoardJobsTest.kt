package com.quamerel.fei.ui.pages

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.quamerel.fei.R
import com.quamerel.fei.TestApp
import com.quamerel.fei.TestApp.idle
import com.quamerel.fei.TestApp.nextPage
import com.quamerel.fei.TestApp.passOpenGuard
import com.quamerel.fei.TestApp.waitFor
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.MainActivity
import com.quamerel.fei.activities.MenuActivity
import com.quamerel.fei.activities.PageActivity
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.getBoardMetadata
import com.quamerel.fei.common.settings.DefinedValue
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.common.settings.showNsfwBoards
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.ListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The home page's boards from the app's start on the stand-in board server: adding boards and app
 * pages as home tabs, managing them and jumping to one from the Selected page. Pages open through
 * the drawer, the page menus and the Selected page's button.
 */
@RunWith(RobolectricTestRunner::class)
// Tall enough that the board manager shows every saved board.
@Config(qualifiers = "h800dp")
class BoardJobsTest {

    private lateinit var mainController: ActivityController<MainActivity>
    private val main get() = mainController.get()

    @Before
    fun launch() {
        mainController = TestApp.launchController()
        // Add Board and the board manager read the board list kept at start.
        waitFor { getBoardMetadata("an") != null }
    }

    // J21
    @Test
    fun addBoardListsBoardsAndPagesAndTheNewTabStaysAfterARestart() {
        // The whole board list is offered once "Show NSFW boards" is on; the app's pages always.
        showNsfwBoards.setValue(main, DefinedValue.ON)
        openFromDrawer(R.id.nav_boards)
        choose(main, "Add Board")
        val selector = nextPage(main)

        val rows = rowTexts(selector)
        assertTrue(rows.toString(), listOf("Bookmarks (On Home Page)", "Boards", "Popular", "Posts", "Selected (On Home Page)").all { it in rows })
        assertTrue(rows.toString(), listOf("/an/ · Animals & Nature", "/diy/ · Do It Yourself", "/trv/ · Travel").all { it in rows })
        assertTrue(rows.toString(), rows.any { it.startsWith("/trash/ · Off-Topic") })
        // A board on the home page is offered for removal, the others for adding.
        assertEquals(R.drawable.round_remove_circle_outline_24, rowIcon(selector, "/an/"))
        assertEquals(R.drawable.round_add_circle_outline_24, rowIcon(selector, "/diy/"))

        tapRow(selector, "/diy/")
        assertEquals(R.drawable.round_remove_circle_outline_24, rowIcon(selector, "/diy/"))

        mainController = TestApp.launchController()
        assertTrue(tabTitles().toString(), tabTitles().last() == "/diy/ · Do It Yourself")
    }

    // J22
    @Test
    fun manageBoardsReordersRemovesSetsHomeAndBackLockAndHomeFollows() {
        // Home opens on the Selected tab, whose menu leads to Manage Boards.
        choose(main, "Manage Boards")
        mainController.pause()
        val managerController = Robolectric.buildActivity(PageActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val manager = managerController.get()
        assertEquals(listOf("Selected", "/an/ · Animals & Nature", "Gallery", "History", "Bookmarks"), managerRows(manager))

        drag(manager, 1, 3)
        tapRowIcon(manager, "Gallery", R.id.remove_icon)
        assertEquals(listOf("Selected", "History", "/an/ · Animals & Nature", "Bookmarks"), savedDescriptions())
        assertEquals(listOf("Selected", "History", "/an/ · Animals & Nature", "Bookmarks"), managerRows(manager))

        // A new home board turns the back-lock off; its back button turns it on again.
        tapRowIcon(manager, "/an/", R.id.home_icon)
        assertEquals("an", getSettings(main).getHomeBoard().id)
        assertFalse(getSettings(main).shouldLockSelectedPage())
        tapRowIcon(manager, "/an/", R.id.back_icon)
        assertTrue(getSettings(main).shouldLockSelectedPage())

        manager.onBackPressed()
        managerController.pause().stop().destroy()
        mainController.resume()
        idle()
        assertEquals(listOf("Selected", "History", "/an/ · Animals & Nature", "Bookmarks"), tabTitles())
        assertEquals(2, pager().currentItem)

        // With the lock on, Back on another tab returns to the home board's tab.
        pager().currentItem = 0
        idle()
        main.onBackPressed()
        assertEquals(2, pager().currentItem)
    }

    // J23
    @Test
    fun selectedPageJumpsToATabAndItsEditButtonOpensManageBoards() {
        val home = main.pageFragment as HomePage
        val selected = home.currentPage as SelectedPage
        waitFor { rowTexts(selected).isNotEmpty() }
        assertEquals(listOf("/an/ · Animals & Nature", "Gallery", "History", "Bookmarks"), rowTexts(selected))

        tapRow(selected.requireView(), selected.adapter, "History")
        assertEquals(3, pager().currentItem)
        assertTrue(home.currentPage is HistoryPage)

        pager().currentItem = 0
        idle()
        passOpenGuard()
        main.findViewById<RecyclerView>(R.id.fabs_list).getChildAt(0).performClick()
        assertTrue(nextPage(main).pageFragment is BoardManagerPage)
    }

    @Test
    fun boardOrderRules() {
        openFromDrawer(R.id.nav_boards)

        // A board dragged down or up lands there, and the boards it passed shift by one.
        drag(main, 0, 2)
        assertEquals(listOf("/an/ · Animals & Nature", "Gallery", "Selected", "History", "Bookmarks"), savedDescriptions())
        drag(main, 3, 1)
        assertEquals(listOf("/an/ · Animals & Nature", "History", "Gallery", "Selected", "Bookmarks"), savedDescriptions())

        // Removing the home board leaves no home board, and Home opens on its first tab.
        tapRowIcon(main, "Selected", R.id.remove_icon)
        assertEquals(DUMMY_BOARD, getSettings(main).getHomeBoard())
        openFromDrawer(R.id.nav_home)
        assertEquals(listOf("/an/ · Animals & Nature", "History", "Gallery", "Bookmarks"), tabTitles())
        assertEquals(0, pager().currentItem)

        // The last board cannot be removed.
        openFromDrawer(R.id.nav_boards)
        for (description in listOf("History", "/an/", "Gallery")) tapRowIcon(main, description, R.id.remove_icon)
        tapRowIcon(main, "Bookmarks", R.id.remove_icon)
        assertEquals(listOf("Bookmarks"), savedDescriptions())
        waitFor { shownTexts(main).contains("Please have at least one board selected") }
    }

    @Test
    fun anEmptySearchOrBoardNameIsRefused() {
        openFromDrawer(R.id.nav_explore)
        submit(main, "")
        waitFor { shownTexts(main).contains("Could not find board") }
        assertTrue(shadowOf(main).nextStartedActivity == null)

        openFromDrawer(R.id.nav_boards)
        choose(main, "Add Board")
        val selector = nextPage(main)
        val saved = savedDescriptions()
        submit(selector, "")
        waitFor { shownTexts(selector).contains("Could not find board by name: ") }
        assertEquals(saved, savedDescriptions())
    }

    private fun openFromDrawer(navId: Int) {
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(navId))
        waitFor { main.pageFragment?.view != null && (navId == R.id.nav_home) == (main.pageFragment is HomePage) }
        idle()
    }

    private fun pager() = main.findViewById<ViewPager>(R.id.tabs_viewer)

    private fun tabTitles(): List<String> {
        val adapter = pager().adapter!!
        return (0 until adapter.count).map { adapter.getPageTitle(it).toString() }
    }

    private fun savedDescriptions() = getSettings(main).getSavedBoards().map { Source.FEI.app.getBoardDescription(main, it).toString() }

    private fun managerList(activity: BaseActivity) = activity.findViewById<RecyclerView>(R.id.list)

    /** The board manager's row at [index], brought into view. */
    private fun managerRow(activity: BaseActivity, index: Int): BoardManagerView {
        val list = managerList(activity)
        list.scrollToPosition(index)
        idle()
        return list.findViewHolderForAdapterPosition(index) as BoardManagerView
    }

    private fun managerRows(activity: BaseActivity) =
        (0 until managerList(activity).adapter!!.itemCount).map { managerRow(activity, it).description.text.toString() }

    private fun tapRowIcon(activity: BaseActivity, prefix: String, iconId: Int) {
        val index = managerRows(activity).indexOfFirst { it.startsWith(prefix) }
        managerRow(activity, index).itemView.findViewById<View>(iconId).performClick()
        idle()
    }

    /**
     * Drags a row by its handle, a row's height at a time, as a finger would. The finger stays
     * inside the list: past its edge ItemTouchHelper scrolls on every frame until it is lifted.
     */
    private fun drag(activity: BaseActivity, from: Int, to: Int) {
        val list = managerList(activity)
        val row = managerRow(activity, from).itemView
        val handle = row.findViewById<View>(R.id.move_icon)
        val x = row.left + handle.left + handle.width / 2f
        val y = row.top + handle.top + handle.height / 2f
        val start = SystemClock.uptimeMillis()
        val send = { action: Int, dy: Float ->
            val event = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x, y + dy, 0)
            list.dispatchTouchEvent(event)
            event.recycle()
            idle()
        }
        send(MotionEvent.ACTION_DOWN, 0f)
        send(MotionEvent.ACTION_MOVE, 0f)
        val direction = if (to > from) 1 else -1
        var dy = 0f
        repeat(Math.abs(to - from)) {
            dy += direction * row.height.toFloat()
            send(MotionEvent.ACTION_MOVE, dy + direction * 2f)
        }
        send(MotionEvent.ACTION_UP, dy)
    }

    private fun rowTexts(activity: BaseActivity) =
        rowTexts(activity.findViewById<RecyclerView>(R.id.list).adapter as ListAdapter)

    private fun rowTexts(page: ListPage) = rowTexts(page.adapter)

    private fun rowTexts(adapter: ListAdapter) =
        adapter.getItems().mapNotNull { (it as? ActionableTextListItem)?.text?.build()?.toString() }

    private fun rowIcon(activity: BaseActivity, prefix: String) =
        ((activity.findViewById<RecyclerView>(R.id.list).adapter as ListAdapter).getItems()
            .first { (it as? ActionableTextListItem)?.text?.build()?.toString()?.startsWith(prefix) == true } as ActionableTextListItem).icon?.id

    private fun tapRow(activity: BaseActivity, prefix: String) =
        tapRow(activity.window.decorView, activity.findViewById<RecyclerView>(R.id.list).adapter as ListAdapter, prefix)

    /** Taps the first list row whose text starts with [prefix], brought into view. */
    private fun tapRow(root: View, adapter: ListAdapter, prefix: String) {
        val list = root.findViewById<RecyclerView>(R.id.list)
        val index = adapter.getItems().indexOfFirst { (it as? ActionableTextListItem)?.text?.build()?.toString()?.startsWith(prefix) == true }
        check(index >= 0) { "No row $prefix" }
        list.scrollToPosition(index)
        idle()
        list.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.action_text).performClick()
        idle()
    }

    /** Types into the list page's text field and sends it with the keyboard's action key. */
    private fun submit(activity: BaseActivity, text: String) {
        val list = activity.findViewById<RecyclerView>(R.id.list)
        list.scrollToPosition(0)
        idle()
        val input = findAll<EditText>(list).first()
        input.setText(text)
        passOpenGuard()
        input.onEditorAction(EditorInfo.IME_ACTION_GO)
        idle()
    }

    /**
     * Chooses a page menu entry as a user does: on the toolbar, or else behind "More Options".
     */
    private fun choose(activity: BaseActivity, title: String) {
        idle()
        passOpenGuard()
        val menu = activity.findViewById<Toolbar>(R.id.page_toolbar).menu
        val items = (0 until menu.size()).map { menu.getItem(it) }
        items.firstOrNull { it.title.toString() == title }?.let {
            activity.onOptionsItemSelected(it)
            idle()
            return
        }
        activity.onOptionsItemSelected(items.first { it.title.toString() == "More Options" })
        val sheet = Robolectric.buildActivity(MenuActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        (findAll<TextView>(sheet.window.decorView).first { it.text.toString() == title }.parent as View).performClick()
        idle()
    }
}

private fun shownTexts(activity: BaseActivity) =
    findAll<TextView>(activity.window.decorView).filter { it.isShown }.map { it.text.toString() }

private inline fun <reified T : View> findAll(root: View): List<T> = allViews(root).filterIsInstance<T>()

private fun allViews(root: View): List<View> =
    listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { allViews(group.getChildAt(it)) } } ?: emptyList())
