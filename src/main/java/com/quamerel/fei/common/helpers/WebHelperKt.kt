package com.quamerel.fei.common.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.getMainActivity
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fourchan.fourChanHosts

/**
 * Opens url in the browser (or whichever app handles it).
 */
fun openWebPage(activity: BaseActivity, url: String) {
    try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: Exception) {
        showSnackBar(activity, "Something went wrong, can't open the web page.")
    }
}

/**
 * Searches text with the search engine chosen in the settings; Google when none is chosen.
 */
fun BaseActivity.searchTextOnWeb(text: String) {
    val settings = getSettings(this)
    val searchUrl = when {
        settings.shouldUseBingTitleSearchEngine() -> "https://www.bing.com/search?q="
        settings.shouldUseDuckDuckGoTitleSearchEngine() -> "https://duckduckgo.com/?q="
        settings.shouldUseBraveTitleSearchEngine() -> "https://search.brave.com/search?q="
        else -> "https://www.google.com/search?q="
    }
    openWebPage(this, searchUrl + Uri.encode(text))
}

/**
 * True when the WebView cookies hold an enabled 4chan Pass for the board's sys host, where the pass
 * is signed in (the auth page sets pass_enabled=1 with the pass). The hosts come from the main
 * activity's settings; without a context there is no host to ask, so no pass.
 */
fun has4ChanPass(context: Context? = getMainActivity()): Boolean {
    val sysHost = context?.let { fourChanHosts(it).sys } ?: return false
    val cookies = CookieManager.getInstance().getCookie(sysHost) ?: return false
    return cookies.split(";").any { it.trim() == "pass_enabled=1" }
}

/**
 * Deletes all WebView cookies (the board's submission, pass and challenge cookies) and leaves the
 * activity open.
 */
fun BaseActivity.deleteCookiesWithoutFinish() {
    val cookieManager = CookieManager.getInstance()
    cookieManager.removeAllCookies(null)
    cookieManager.flush()
}
