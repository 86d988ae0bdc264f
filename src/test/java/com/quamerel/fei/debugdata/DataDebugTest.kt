package com.quamerel.fei.debugdata

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.quamerel.fei.R
import com.quamerel.fei.TestApp
import com.quamerel.fei.activities.PageActivity
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.settings.mediaViewerOffScreenPageLimit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataDebugTest {
    private fun dump(fm: FragmentManager, indent: String) {
        for (f: Fragment in fm.fragments) {
            println("DBG $indent$f added=${f.isAdded} tag=${f.tag} parentFm=${f.parentFragmentManager}")
            if (f.isAdded) dump(f.childFragmentManager, "$indent  ")
        }
    }

    private fun run(limit: Long) {
        val main = TestApp.launch()
        mediaViewerOffScreenPageLimit.setValue(main, limit)
        val thread = TestApp.open(main, PageContextBuilder(PageType.FEED, Source.FOUR_CHAN).apply { boardId = "an"; threadId = "1001" }.build())
        TestApp.waitFor { TestApp.shownCommentIds(thread).size > 1 }
        val feed = thread.findViewById<RecyclerView>(R.id.feed)
        TestApp.passOpenGuard()
        feed.getChildAt(0).findViewById<View>(R.id.media_image_view).performClick()
        val intent = shadowOf(thread).nextStartedActivity
        val controller = Robolectric.buildActivity(PageActivity::class.java, intent)
        try {
            controller.setup()
            TestApp.waitFor { false }
        } catch (e: Throwable) {
            println("DBG limit=$limit failed: $e")
            e.printStackTrace(System.out)
        }
        dump(controller.get().supportFragmentManager, "")
    }

    @Test fun limit3() = run(3)
    @Test fun limit2() = run(2)
}
