package com.quamerel.fei.ui.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.colorTheme
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.getScriptToSetupForm
import com.quamerel.fei.common.helpers.getSetupCloudflareScript
import com.quamerel.fei.common.helpers.getSubmissionScript
import com.quamerel.fei.common.helpers.getSubmissionWithoutAnswerScript
import com.quamerel.fei.common.helpers.has4ChanPass
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.ActionableBuilder
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.InputListItem
import com.quamerel.fei.ui.list.ListAdapter
import com.quamerel.fei.ui.list.TextListItem
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Posts from within the app. The board's posting page loads in the web view above the list and is
 * filled from the draft; its form rows are then hidden so that only the captcha (or a challenge)
 * stays visible. The answer is typed into the list and the page's form is submitted with it, or
 * without one when a 4chan Pass is enabled. When the answer page names the new post, the page
 * closes and hands the post number to the compose page, which records the post.
 */
class FourChanSubmissionPage : BasePage() {

    /**
     * Set by the compose page right before it opens this page.
     */
    companion object {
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

    private var webView: WebView? = null
    private var list: RecyclerView? = null
    private var listAdapter: ListAdapter? = null
    private var statusItem: TextListItem? = null

    private var captchaAnswer = ""

    /**
     * The form is filled once per load of the posting page; a reset loads it again.
     */
    private var isFormSetUp = false

    /**
     * Set by "Show Webpage": the form is filled but its rows stay visible, for when the captcha or
     * a challenge needs the whole page.
     */
    private var showWholePage = false

    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        val title = if (pageContext.threadId == null) {
            "Post to /${pageContext.boardId}/"
        } else {
            "Reply to /${pageContext.boardId}/${pageContext.threadId}/"
        }
        return BetterTextBuilder(activity).append(title)
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
            .addPostContentOption { submit(activity) }
            .addShowSubmissionWebpageOption {
                showWholePage = true
                loadPostingPage()
            }
            .addRefreshWebSubmissionPageOption {
                showWholePage = false
                loadPostingPage()
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val webView = WebView(context)
        val list = RecyclerView(context)
        this.webView = webView
        this.list = list

        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(colorTheme.background)

        val activity = baseActivity ?: return
        val adapter = ListAdapter(activity)
        val layoutManager = ListLinearLayoutManager(activity)
        // Items take the layout manager when they are set, so it is assigned first
        adapter.layoutManager = layoutManager
        list?.layoutManager = layoutManager
        list?.adapter = adapter
        listAdapter = adapter

        webView?.let { webView ->
            setupSubmissionWebView(
                activity,
                webView,
                upload = { getUploadFile(activity, attachment, attachmentName) },
                onPageLoaded = ::onPageLoaded
            )
        }

        setupItems(activity)
        loadPostingPage()
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    private fun setupItems(activity: BaseActivity) {
        val statusItem = TextListItem(BetterTextBuilder(activity).append("Loading the posting form..."))
        this.statusItem = statusItem

        val items = mutableListOf<BaseListItem>(statusItem)
        // With a pass the form needs no captcha answer
        if (!has4ChanPass()) {
            items.add(
                InputListItem(
                    value = captchaAnswer,
                    hintText = "Captcha answer",
                    onValueChangeCallback = {
                        captchaAnswer = it
                    }
                )
            )
        }
        items.add(
            ActionableTextListItem(
                text = BetterTextBuilder(activity).append("Submit"),
                onClickCallback = {
                    submit(activity)
                }
            )
        )

        listAdapter?.setItems(items)
    }

    private fun setStatus(activity: BaseActivity, status: String) {
        statusItem?.text = BetterTextBuilder(activity).append(status)
        statusItem?.notifyItemChange()
    }

    private fun loadPostingPage() {
        val activity = baseActivity ?: return
        isFormSetUp = false
        setStatus(activity, "Loading the posting form...")
        webView?.loadUrl(getSubmissionPageUrl(activity, boardId, threadId))
    }

    private fun submit(activity: BaseActivity) {
        if (!isFormSetUp) {
            showSnackBar(activity, "The posting form has not loaded yet")
            return
        }

        val script = if (has4ChanPass()) {
            getSubmissionWithoutAnswerScript()
        } else if (captchaAnswer.isBlank()) {
            showSnackBar(activity, "Please enter the captcha answer")
            return
        } else {
            getSubmissionScript(captchaAnswer)
        }

        setStatus(activity, "Submitting post...")
        webView?.evaluateJavascript(script) {}
    }

    /**
     * Called from the page's script thread for every loaded page, so the work moves to the main
     * thread.
     */
    private fun onPageLoaded(url: String?, html: String) {
        scope.launch {
            withContext(Dispatchers.Main) {
                val activity = baseActivity ?: return@withContext
                val postedCommentId = getPostedCommentId(html)
                val errorMessage = getSubmissionErrorMessage(html)

                when {
                    postedCommentId != null -> {
                        activity.finishWithActionable(
                            ActionableBuilder()
                                .setSuccessPostCommentId(postedCommentId)
                                .build()
                        )
                    }
                    errorMessage != null -> {
                        // The answer page replaced the form, so it is loaded again for another try
                        showSnackBar(activity, "Submission failed: $errorMessage")
                        loadPostingPage()
                    }
                    !isFormSetUp && html.contains("postForm") -> {
                        isFormSetUp = true
                        val setupScript = getScriptToSetupForm(
                            hasAttachment = attachment != null,
                            comment = comment,
                            isSpoiler = isSpoiler,
                            options = options,
                            subject = subject,
                            username = username,
                            flag = flag
                        )
                        webView?.evaluateJavascript(
                            if (showWholePage) setupScript else setupScript + getSetupCloudflareScript()
                        ) {}
                        setStatus(
                            activity,
                            if (has4ChanPass()) "4chan Pass is enabled, no captcha is needed."
                            else "Type the captcha shown above, then submit."
                        )
                    }
                }
            }
        }
    }
}
