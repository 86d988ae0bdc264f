@file:JvmName("FourChanSubmissionPageKt")

package com.quamerel.fei.ui.pages

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.PageLoadedProcessor
import com.quamerel.fei.common.helpers.getAttachmentFile
import com.quamerel.fourchan.fourChanHosts
import java.io.File
import java.util.regex.Pattern

/**
 * The board's posting page: the board page for a new thread, the thread page for a reply. Both
 * carry the #postForm that the scripts of FourChanScripts.kt fill and submit.
 */
internal fun getSubmissionPageUrl(activity: BaseActivity, boardId: String?, threadId: String?): String {
    val boards = fourChanHosts(activity).boards
    return if (threadId == null) {
        "$boards/$boardId/"
    } else {
        "$boards/$boardId/thread/$threadId"
    }
}

/**
 * Sets up a WebView for the posting page. After every load the page's address and HTML go to
 * onPageLoaded through the "HtmlViewer" interface; it is called off the main thread. The setup
 * script clicks the form's file input, and the chooser that opens is answered with the file from
 * upload.
 */
@SuppressLint("SetJavaScriptEnabled")
internal fun setupSubmissionWebView(
    activity: BaseActivity,
    webView: WebView,
    upload: () -> File?,
    onPageLoaded: (String?, String) -> Unit
) {
    // The posting and pass cookies must reach the posting page
    val cookieManager = CookieManager.getInstance()
    cookieManager.setAcceptCookie(true)
    cookieManager.setAcceptThirdPartyCookies(webView, true)

    webView.settings.javaScriptEnabled = true
    webView.settings.domStorageEnabled = true
    webView.settings.databaseEnabled = true
    webView.settings.useWideViewPort = true
    webView.settings.loadWithOverviewMode = true
    webView.settings.javaScriptCanOpenWindowsAutomatically = true
    webView.settings.loadsImagesAutomatically = true
    webView.settings.cacheMode = WebSettings.LOAD_DEFAULT

    webView.webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            webView.loadUrl(
                "javascript:window.HtmlViewer.showHTML(document.location.href, document.documentElement.outerHTML);")
        }
    }

    webView.webChromeClient = object : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // A null answer tells the page that no file was chosen
            filePathCallback?.onReceiveValue(upload()?.let { arrayOf(Uri.fromFile(it)) })
            return true
        }
    }

    // The names must match the objects the page scripts call
    webView.addJavascriptInterface(PageLoadedProcessor(onPageLoaded), "HtmlViewer")
    webView.addJavascriptInterface(BasePageHandler(activity), "BasePageHandler")
}

/**
 * The file to upload: a copy of the attachment under the name chosen in the compose page, or the
 * attachment itself when the copy fails (getAttachmentFile then says so).
 */
internal fun getUploadFile(activity: BaseActivity, attachment: File?, attachmentName: String?): File? {
    return getAttachmentFile(activity, attachment, attachmentName) ?: attachment
}

/**
 * A successful post answers with a page that names the new post: <!-- thread:T,no:N -->, where T
 * is 0 for a new thread. The post number N is returned.
 */
internal fun getPostedCommentId(html: String): String? {
    val matcher = postedPattern.matcher(html)
    return if (matcher.find()) matcher.group(2) else null
}

/**
 * A rejected post answers with a page whose element with id "errmsg" holds the reason.
 */
internal fun getSubmissionErrorMessage(html: String): String? {
    val matcher = errorPattern.matcher(html)
    return if (matcher.find()) {
        matcher.group(1)?.replace(Regex("<[^>]*>"), "")?.trim()?.removePrefix("Error:")?.trim()
    } else {
        null
    }
}

private val postedPattern = Pattern.compile("<!-- thread:(\\d+),no:(\\d+) -->")

private val errorPattern = Pattern.compile("id=\"errmsg\"[^>]*>(.*?)</", Pattern.DOTALL)
