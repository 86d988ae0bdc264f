package com.quamerel.fei.debug9

import android.content.Context
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.quamerel.fei.TestApp
import com.quamerel.fei.activities.PageActivity
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.PageContextBuilder
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Temporary probe (issue 9 helper); deleted after use.
@RunWith(RobolectricTestRunner::class)
class Debug9Test {
    private fun dump(fm: FragmentManager, indent: String) {
        for (f: Fragment in fm.fragments) {
            println("$indent${f.javaClass.simpleName}@${System.identityHashCode(f)} tag=${f.tag} id=${f.id} added=${f.isAdded} detached=${f.isDetached} view=${f.view != null}")
            if (f.isAdded) dump(f.childFragmentManager, "$indent  ")
        }
    }

    @Test
    fun probe() {
        val main = TestApp.launch()
        TestApp.passOpenGuard()
        main.openPage(PageContextBuilder(PageType.MEDIA_VIEWER, Source.FOUR_CHAN).apply {
            boardId = "an"; threadId = "1001"; startAtId = "1001"
        }.build())
        val intent = shadowOf(main).nextStartedActivity
        val controller = Robolectric.buildActivity(PageActivity::class.java, intent).create()
        val viewer = controller.get()
        viewer.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
                println("PROBE preattach ${f.javaClass.simpleName}@${System.identityHashCode(f)} tag=${f.tag}")
                Throwable("PROBE attach stack").printStackTrace(System.out)
            }
        }, true)
        try {
            controller.start().postCreate(null).resume().visible()
            repeat(40) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(50)
            }
        } catch (e: Throwable) {
            println("PROBE exception: $e")
            dump(viewer.supportFragmentManager, "PROBE ")
            throw e
        }
        dump(viewer.supportFragmentManager, "PROBE-END ")
    }
}
