package com.quamerel.fei.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.quamerel.fei.R
import java.io.File
import java.lang.reflect.InvocationTargetException
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Every view-binding class of the app inflates its layout in an activity with the app's theme: the
 * layout exists, holds every view the binding looks up with the type it expects, and the theme's
 * attributes resolve.
 */
@RunWith(RobolectricTestRunner::class)
class BindingsInflateTest {

    @Test
    fun everyBindingInflatesItsLayout() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.ChanTheme)
        val activity = controller.setup().get()
        val inflater = LayoutInflater.from(activity)
        val parent = FrameLayout(activity)

        val bindings = bindingClasses()
        assertTrue("binding classes not found", ActivityMainBinding::class.java in bindings)
        val failures = bindings.mapNotNull { binding ->
            try {
                binding.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                    .invoke(null, inflater, parent, false) as ViewBinding
                null
            } catch (e: InvocationTargetException) {
                "${binding.simpleName}: ${e.targetException}"
            }
        }
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }

    /** The ViewBinding classes compiled into this package, read from the class path. */
    private fun bindingClasses(): List<Class<*>> {
        val packageName = javaClass.`package`!!.name
        return javaClass.classLoader!!.getResources(packageName.replace('.', '/')).toList()
            .filter { it.protocol == "file" }
            .flatMap { File(it.toURI()).listFiles()!!.toList() }
            .map { it.name }
            .filter { it.endsWith(".class") && '$' !in it }
            .distinct()
            .map { Class.forName("$packageName.${it.removeSuffix(".class")}", false, javaClass.classLoader) }
            .filter { ViewBinding::class.java.isAssignableFrom(it) && !it.isInterface }
    }
}
