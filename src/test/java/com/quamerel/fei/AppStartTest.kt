package com.quamerel.fei

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.quamerel.fei.activities.MainActivity
import com.quamerel.fei.common.cards.CardCollectionAdapter
import com.quamerel.fei.common.settings.serverBaseUrlOverride
import com.quamerel.fei.ui.pages.HomePage
import com.quamerel.fourchan.StandInServer
import java.io.File
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: the app launched the way the launcher launches it, on the stand-in board
 * server. It writes a screenshot of the first screen and of the first board tab under target/ and prints
 * the texts that each shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {

    @Test
    fun launcherShowsTheHomeTabsAndABoardsThreads() {
        val app = RuntimeEnvironment.getApplication()
        serverBaseUrlOverride.setValue(app, StandInServer.baseUrl)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER))
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()

        waitFor { activity.pageFragment is HomePage && activity.findViewById<ViewPager>(R.id.tabs_viewer)?.adapter != null }
        val tabs = activity.findViewById<ViewPager>(R.id.tabs_viewer)
        waitFor { tabs.adapter!!.count > 1 }
        show(activity, "start-screen")
        val tabTitles = (0 until tabs.adapter!!.count).map { tabs.adapter!!.getPageTitle(it).toString() }

        // The first saved board that is an image board's board, as a user would tap its tab.
        val boardTab = (0 until tabs.adapter!!.count).first { tabTitles[it].startsWith("/") }
        tabs.setCurrentItem(boardTab, false)
        waitFor { threadsShown(tabs).isNotEmpty() }
        waitFor { thumbnailsShown(tabs) > 0 }
        val shown = show(activity, "start-board")

        // The drawer toggle opens the drawer with its sections.
        activity.findViewById<View>(R.id.page_toolbar).let { toolbar ->
            collect(toolbar) { if (it is ImageButton) it.performClick() }
        }
        // The drawer slides open as it is drawn, frame by frame.
        val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        waitFor {
            activity.window.decorView.draw(frame)
            activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)
        }
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        val sections = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() }
        println("== the drawer's sections ==")
        sections.forEach { println(it) }
        show(activity, "start-drawer")

        assertTrue(sections.toString(), sections.size >= 10)
        assertTrue(tabTitles.toString(), tabTitles.size >= 2)
        assertTrue(shown.toString(), threadsShown(tabs).any { title -> shown.any { it.contains(title) } })
    }

    /** Subjects of the threads the current tab's feed holds. */
    private fun threadsShown(tabs: ViewPager): List<String> {
        val feeds = mutableListOf<RecyclerView>()
        collect(tabs) { if (it is RecyclerView && it.adapter is CardCollectionAdapter && it.isShown) feeds.add(it) }
        return feeds.flatMap { (it.adapter as CardCollectionAdapter).cards.mapNotNull { info -> info.card.title } }
            .filter { it.isNotBlank() }
    }

    /** How many thumbnails of the current tab's feed have their picture. */
    private fun thumbnailsShown(tabs: ViewPager): Int {
        var count = 0
        collect(tabs) { if (it is ImageView && it.id in thumbnailIds && it.isShown && it.drawable != null) count++ }
        return count
    }

    private val thumbnailIds = setOf(R.id.thumbnail, R.id.image_view, R.id.media_image_view)

    /** Writes a screenshot to target/NAME.png, prints the texts on the screen and returns them. */
    private fun show(activity: MainActivity, name: String): List<String> {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf<String>()
        collect(root) { if (it is TextView && it.isShown && it.text.isNotBlank()) texts.add(it.text.toString()) }
        println("== ${file.path}: what the screen shows ==")
        texts.forEach { println(it) }
        return texts
    }

    private fun collect(view: View, action: (View) -> Unit) {
        action(view)
        if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it), action) }
    }

    /** Runs the main looper, its clock included, while the fetches finish on their own threads. */
    private fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        check(condition()) { "Timed out waiting" }
    }
}
