package com.quamerel.fei

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.MainActivity
import com.quamerel.fei.activities.MenuActivity
import com.quamerel.fei.activities.PageActivity
import com.quamerel.fei.common.cards.CardCollectionAdapter
import com.quamerel.fei.common.data.store.historyStore
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.settings.serverBaseUrlOverride
import com.quamerel.fei.ui.pages.HomePage
import com.quamerel.fourchan.StandInServer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * The app as its users start it, for the tests: MainActivity launched on the stand-in board server, and
 * sub-pages opened through BaseActivity.openPage into PageActivity, as the app itself opens them.
 */
object TestApp {

    /**
     * Points the board address at the stand-in, puts the phone's media store in place, launches
     * MainActivity and waits for its stores and Home.
     */
    fun launch(): MainActivity = launchController().get()

    /** As launch, keeping the controller, so a test can pause MainActivity behind a page and resume it. */
    fun launchController(): ActivityController<MainActivity> {
        serverBaseUrlOverride.setValue(RuntimeEnvironment.getApplication(), StandInServer.baseUrl)
        MediaStoreStandIn.install()
        forgetEarlierSnackbars()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { historyStore != null && controller.get().pageFragment is HomePage }
        return controller
    }

    /**
     * The snackbar library keeps one manager for the whole process. A snackbar that an earlier test
     * showed went with that test's looper, yet the manager still counts it as showing, and a new
     * snackbar may wait for it to be hidden; so each start begins with none.
     */
    private fun forgetEarlierSnackbars() {
        val manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
        val instance = manager.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
        for (field in listOf("currentSnackbar", "nextSnackbar")) {
            manager.getDeclaredField(field).apply { isAccessible = true }.set(instance, null)
        }
    }

    /** Opens a page the way the app does and returns the PageActivity that shows it. */
    fun open(from: BaseActivity, pageContext: PageContext): PageActivity {
        passOpenGuard()
        from.openPage(pageContext)
        return nextPage(from)
    }

    /** openPage ignores a page opened within 500 ms of the last one, by the wall clock. */
    fun passOpenGuard() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        Thread.sleep(600)
    }

    /** The PageActivity that the last openPage of [from] started. */
    fun nextPage(from: BaseActivity): PageActivity {
        val intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(PageActivity::class.java, intent).setup().get()
    }

    /** Comment ids of the cards that the activity's card feed shows. */
    fun shownCommentIds(activity: BaseActivity): List<String?> {
        val adapter = activity.findViewById<RecyclerView>(R.id.feed)?.adapter as? CardCollectionAdapter
        return adapter?.cards?.map { it.card.commentId } ?: emptyList()
    }

    /** Runs the main looper, its clock included, while the fetches finish on their own threads. */
    fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        check(condition()) { "Timed out waiting" }
    }

    /** Lets the looper run layout passes and posted work (100 ms of its clock). */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** Every view of type T in the tree under [view], [view] included, breadth first. */
    inline fun <reified T : View> findAll(view: View): List<T> {
        val found = mutableListOf<T>()
        val pending = ArrayDeque(listOf(view))
        while (pending.isNotEmpty()) {
            val next = pending.removeFirst()
            if (next is T) found.add(next)
            if (next is ViewGroup) (0 until next.childCount).forEach { pending.add(next.getChildAt(it)) }
        }
        return found
    }

    /** The title of the page the activity shows. */
    fun title(activity: BaseActivity) = activity.pageFragment!!.getFragmentName(activity).build().toString()

    /** Texts of every text view in the activity's window. */
    fun shownTexts(activity: Activity) = findAll<TextView>(activity.window.decorView).map { it.text.toString() }

    /** Every row of a list, bound to a view by the list's adapter, as the list would show it. */
    fun rows(list: RecyclerView): List<View> {
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { index ->
            val holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(index))
            adapter.onBindViewHolder(holder, index)
            holder.itemView
        }
    }

    /** Taps the row of the latest dialog's list that reads exactly [text]. */
    fun tapDialog(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        rows(findAll<RecyclerView>(dialog.window!!.decorView).first())
            .flatMap { findAll<TextView>(it) }
            .first { it.text.toString() == text }
            .performClick()
        idle()
    }

    /** Taps the button (a snackbar's action, say) that reads exactly [text]. */
    fun tapButton(activity: BaseActivity, text: String) {
        findAll<Button>(activity.window.decorView).first { it.text.toString() == text }.performClick()
        idle()
    }

    /** The text of the snackbar (or any text) that starts with prefix, once it shows. */
    fun waitForText(activity: BaseActivity, prefix: String): String {
        waitFor { findAll<TextView>(activity.window.decorView).any { it.text.startsWith(prefix) } }
        return findAll<TextView>(activity.window.decorView).first { it.text.startsWith(prefix) }.text.toString()
    }

    /** Chooses a page menu entry as a user does: on the toolbar, or else behind "More Options". */
    fun choose(activity: BaseActivity, title: String) {
        idle()
        val menu = activity.findViewById<Toolbar>(R.id.page_toolbar).menu
        val items = (0 until menu.size()).map { menu.getItem(it) }
        val item = items.firstOrNull { it.title.toString() == title }
        if (item != null) {
            activity.onOptionsItemSelected(item)
            idle()
            return
        }
        val more = items.firstOrNull { it.title.toString() == "More Options" }
            ?: error("No \"$title\" in ${items.map { it.title }}")
        activity.onOptionsItemSelected(more)
        chooseInSheet(activity, title)
    }

    /** Taps an entry of the bottom sheet that [from] opened. */
    fun chooseInSheet(from: BaseActivity, title: String) {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(MenuActivity::class.java.name, intent.component?.className)
        val sheet = Robolectric.buildActivity(MenuActivity::class.java, intent).setup().get()
        val rows = findAll<TextView>(sheet.window.decorView).filter { it.isShown }
        val row = rows.firstOrNull { it.text.toString() == title }
            ?: error("No \"$title\" in ${rows.map { it.text }}")
        (row.parent as View).performClick()
        idle()
    }
}
