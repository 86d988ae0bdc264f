package com.quamerel.fei.ui.pages

import android.webkit.JavascriptInterface

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.PageActivity

/**
 * Defines the available methods to communicate between the JavaScript in the WebView
 * and the Android code.
 */
internal class BasePageHandler(private val activity: BaseActivity) {

    @JavascriptInterface
    fun disableSwipeToDismiss() {
        val pageActivity = activity as? PageActivity
        pageActivity?.disableSwipePageDirection()
    }

    @JavascriptInterface
    fun enableSwipeToDismiss() {
        val pageActivity = activity as? PageActivity
        pageActivity ?.updateSwipePageDirection()
    }
}
