/*
 * Shows the board's posting page in a WebView and acts on each page it loads. The compose page
 * writes the draft into the companion fields. onViewCreated sets up the WebView with
 * setupSubmissionWebView and loads the board or thread page built from boardId and threadId. Each
 * finished load sends the page's HTML to onPageLoaded, which moves to the main thread and checks
 * three cases in order: a marker naming the new post, an error message, and a form not yet filled.
 * loadPostingPage clears isFormSetUp, and the first load that carries the form sets it and runs
 * the fill script.
 */
package com.quamerel.fei.ui.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.colorTheme
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.getScriptToSetupForm
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.ActionableBuilder
import com.quamerel.fei.common.settings.getSettings
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Posts through the board's own web page: the form is filled from the draft, and the user solves
 * the captcha and presses the page's submit button. When the answer page names the new post, the
 * page closes and hands the post number to the compose page, which records the post.
 */
class FourChanSubmissionWithWebPage : BasePage() {

    /**
     * Set by the compose page right before it opens this page.
     */
    companion object {
        /**
         * These fields are static, so they are shared by every instance of the page and keep their
         * values until they are written again. boardId and threadId are read for the URL, and the
         * rest only when the form is filled.
         */
        var boardId: String? = null
        var threadId: String? = null
        var isSpoiler: Boolean = false
        var flag: String = ""
        var username: String? = null
        var options: String? = null
        var subject: String? = null
        var comment: String? = null
        var attachment: File? = null
        var attachmentName: String? = null
    }

    /**
     * Both views are kept from onCreateView so that onViewCreated, the menu callbacks and
     * onPageLoaded can reach them. After onDestroy clears webView, a late page callback finds null
     * and runs no script.
     */
    private var webView: WebView? = null
    private var tipView: TextView? = null

    /**
     * The form is filled once per load of the posting page; a reset loads it again.
     */
    private var isFormSetUp = false

    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        // The title is built from pageContext, while the loaded URL is built from the companion's
        // boardId and threadId.
        val title = if (pageContext.threadId == null) {
            "Post to /${pageContext.boardId}/"
        } else {
            "Reply to /${pageContext.boardId}/${pageContext.threadId}/"
        }
        return BetterTextBuilder(activity).append(title)
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        val menuBuilder = MenuBuilder(activity)
        // Only one of the two tip options is offered: the one that flips the stored setting.
        // setTipVisibility then calls updateMenu, so the menu can offer the other option.
        if (getSettings(activity).shouldShowTipsForWebSubmissionPage()) {
            menuBuilder.addHideTipForWebSubmissionOption { setTipVisibility(activity, false) }
        } else {
            menuBuilder.addShowTipForWebSubmissionOption { setTipVisibility(activity, true) }
        }
        // Refresh goes through loadPostingPage, which clears isFormSetUp, so the fresh form is
        // filled again.
        return menuBuilder.addRefreshWebSubmissionPageOption(::loadPostingPage)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val tipView = TextView(context).apply {
            // Converts 16 dp to pixels; for example, a screen density of 2.0 gives 32 px.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            text = "Your post is filled into the form below. Solve the captcha and press the page's Post button. This page closes by itself once the post is accepted."
        }
        val webView = WebView(context)
        this.tipView = tipView
        this.webView = webView

        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(tipView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // Height 0 with weight 1 gives the WebView all the height the tip leaves free. When
            // the tip is GONE, the WebView fills the page.
            addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(colorTheme.background)
        tipView?.setTextColor(colorTheme.insightComponent)
        tipView?.setBackgroundColor(colorTheme.componentBackground)

        baseActivity?.let { activity ->
            tipView?.visibility = if (getSettings(activity).shouldShowTipsForWebSubmissionPage()) View.VISIBLE else View.GONE
            // The upload lambda reads the companion's attachment only when the chooser opens, so
            // it uses whatever file is set at that moment.
            webView?.let { webView ->
                setupSubmissionWebView(
                    activity,
                    webView,
                    upload = { getUploadFile(activity, attachment, attachmentName) },
                    onPageLoaded = ::onPageLoaded
                )
            }
            // The page is loaded after the WebView is set up, so that the first load already
            // reports to onPageLoaded.
            loadPostingPage()
        }
    }

    override fun onDestroy() {
        // Clearing the field after destroy keeps loadPostingPage and onPageLoaded from reaching
        // the destroyed WebView.
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    private fun loadPostingPage() {
        val activity = baseActivity ?: return
        // The flag is cleared before loadUrl, so the new page's form is filled once, by the first
        // load that carries it.
        isFormSetUp = false
        webView?.loadUrl(getSubmissionPageUrl(activity, boardId, threadId))
    }

    private fun setTipVisibility(activity: BaseActivity, isVisible: Boolean) {
        if (isVisible) {
            getSettings(activity).showTipsForWebSubmissionPage()
        } else {
            getSettings(activity).hideTipsForWebSubmissionPage()
        }
        tipView?.visibility = if (isVisible) View.VISIBLE else View.GONE
        // Rebuilds the menu so that it offers the option opposite to the new setting.
        updateMenu()
    }

    /**
     * Called from the page's script thread for every loaded page, so the work moves to the main
     * thread.
     */
    private fun onPageLoaded(url: String?, html: String) {
        scope.launch {
            withContext(Dispatchers.Main) {
                val activity = baseActivity ?: return@withContext
                // Both parsers run on every page. A page that holds the post marker and an errmsg
                // element counts as posted, because of the order of the when below.
                val postedCommentId = getPostedCommentId(html)
                val errorMessage = getSubmissionErrorMessage(html)

                // An error only reports, leaving the page open for another try. A page that shows
                // an error is never filled, even on its first load.
                when {
                    postedCommentId != null -> {
                        // Hands the post number back as the result. For example, the marker <!--
                        // thread:0,no:123 --> gives "123".
                        activity.finishWithActionable(
                            ActionableBuilder()
                                .setSuccessPostCommentId(postedCommentId)
                                .build()
                        )
                    }
                    errorMessage != null -> {
                        showSnackBar(activity, "Submission failed: $errorMessage")
                    }
                    // The flag is set before the script runs, so later loads that carry the same
                    // form are not filled again until loadPostingPage resets the flag.
                    !isFormSetUp && html.contains("postForm") -> {
                        isFormSetUp = true
                        webView?.evaluateJavascript(
                            getScriptToSetupForm(
                                hasAttachment = attachment != null,
                                comment = comment,
                                isSpoiler = isSpoiler,
                                options = options,
                                subject = subject,
                                username = username,
                                flag = flag
                            )
                        ) {}
                    }
                }
            }
        }
    }
}
