package com.quamerel.fei.common.helpers

import android.webkit.JavascriptInterface

/**
 * JavaScript bridge for a WebView: the page script calls showHTML(location, html) once a page has
 * loaded, and the callback gets both.
 */
class PageLoadedProcessor(private val callback: (url: String?, html: String) -> Unit) {
    @JavascriptInterface
    fun showHTML(url: String?, html: String) {
        callback(url, html)
    }
}
