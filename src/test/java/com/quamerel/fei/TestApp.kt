package com.quamerel.fei

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.MainActivity
import com.quamerel.fei.activities.PageActivity
import com.quamerel.fei.common.cards.CardCollectionAdapter
import com.quamerel.fei.common.data.store.historyStore
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.settings.serverBaseUrlOverride
import com.quamerel.fei.ui.pages.HomePage
import com.quamerel.fourchan.StandInServer
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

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
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { historyStore != null && controller.get().pageFragment is HomePage }
        return controller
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
}
