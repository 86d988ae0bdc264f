package com.quamerel.fei.ui.pages.views

import android.content.res.Configuration

import androidx.fragment.app.Fragment

import com.quamerel.fei.activities.BaseActivity

/**
 * Fragment hosted by a [BaseActivity]: pages and the parts of the media viewer. It reaches its
 * activity's title and menu and hears about orientation changes.
 */
abstract class BaseViewFragment : Fragment() {

    /** Null while the fragment is not attached. */
    val baseActivity: BaseActivity?
        get() = activity as? BaseActivity

    open fun updateMenu() {
        baseActivity?.updateMenu()
    }

    open fun updateTitle() {
        baseActivity?.updatePageTitle()
    }

    open fun onOrientationChange(isPortrait: Boolean) {}

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onOrientationChange(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
    }
}
