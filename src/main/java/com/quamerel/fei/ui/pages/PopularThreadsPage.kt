/*
 * Shows the site's popular threads as cards by loading its front page in a WebView, so the page
 * runs its own scripts and any browser check, then pulling the rendered markup back through a
 * JavaScript bridge. setupFeed and the refresh actions call loadFeed, which registers a
 * ResponseJavaScriptInterface and loads or reloads frontPageUrl. onPageFinished then injects
 * script that passes the document's markup to that interface. onDataLoaded parses the markup with
 * Jsoup, turns each thread element into a Card through parseCard, and fills the list. frontPageUrl
 * must be set before the first load, and refreshes are ignored until one page result has arrived.
 */
package com.quamerel.fei.ui.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.adapter.Fab
import com.quamerel.fei.common.cards.BaseCardView
import com.quamerel.fei.common.cards.CardCollectionAdapter
import com.quamerel.fei.common.cards.CardInfo
import com.quamerel.fei.common.data.store.colorTheme
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.CardBuilder
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.databinding.PagePopularThreadsBinding
import com.quamerel.fourchan.fourChanHosts

import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jsoup.Jsoup
import org.jsoup.nodes.Element

class PopularThreadsPage : CardCollectionPage() {

    // Data
    private var isDataInitLoaded = false
    /**
     * Root of the www host with a trailing slash. It is both the load target and the prefix that
     * makes a request show the message view.
     */
    private var frontPageUrl = ""

    // Views
    private var tempPopularThreadPageBinding: PagePopularThreadsBinding? = null
    /**
     * Only valid after onCreateView has set the binding; reading it earlier throws.
     */
    private val popularThreadPageBinding get() = tempPopularThreadPageBinding!!

    override fun getFeedMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
            .addFeedConfigOption(::configureFeed)
            .addRefreshOption {
                // The spinner is shown first, but refreshFeed starts a load only once the first
                // result has arrived.
                showRefreshing()
                refreshFeed(false)
            }
    }

    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity).append("Popular")
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val binding = PagePopularThreadsBinding.inflate(inflater)
        // The nested card collection binding goes into the inherited tempBinding, alongside this
        // page's own binding.
        tempBinding = binding.pageCardCollection
        tempPopularThreadPageBinding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before super, which already starts the first load through setupFeed.
        frontPageUrl = "${fourChanHosts(view.context).www}/"
        super.onViewCreated(view, savedInstanceState)

        // Load theme colors
        val colorTheme = colorTheme
        popularThreadPageBinding.holder.setBackgroundColor(colorTheme.componentBackground)
        popularThreadPageBinding.descriptionText.setBackgroundColor(colorTheme.componentBackground)
        popularThreadPageBinding.webView.setBackgroundColor(colorTheme.componentBackground)
        popularThreadPageBinding.descriptionText.setTextColor(colorTheme.insightComponent)
        popularThreadPageBinding.divider.setDividerColor(colorTheme.divider)
        popularThreadPageBinding.message.setTextColor(colorTheme.insightComponent)
        popularThreadPageBinding.message.setBackgroundColor(colorTheme.componentBackground)

        // Cookie settings
        val cookieManager = CookieManager.getInstance()
        // Cookies, including those from other hosts such as the challenge page, are accepted for
        // this WebView across loads.
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(popularThreadPageBinding.webView, true)

        // Web settings
        val webSettings = popularThreadPageBinding.webView.settings
        // JavaScript is needed both for the page's own scripts and for the javascript: URL in
        // onPageFinished that calls the HtmlViewer bridge.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.allowFileAccess = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT

        // WebView client
        popularThreadPageBinding.webView.webViewClient = object : WebViewClient() {
            // Runs after every finished load and is the only route by which markup reaches
            // onDataLoaded. It wraps the html element's inner markup in html tags and hands it to
            // showHTML.
            override fun onPageFinished(view: WebView, url: String) {
                popularThreadPageBinding.webView.loadUrl(
                        "javascript:window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');"
                )
            }

            override fun shouldInterceptRequest(
                    view: WebView?,
                    request: WebResourceRequest?
            ): WebResourceResponse? {

                // This callback runs off the main thread, so the view change is posted to Main. A
                // request under frontPageUrl shows the message, a request to the challenge host
                // hides it, and any other request leaves it unchanged. Returning the super result
                // lets every request load normally.
                val url = request?.url?.toString() ?: return super.shouldInterceptRequest(view, request)
                scope.launch {
                    withContext(Dispatchers.Main) {
                        when {
                            url.startsWith(frontPageUrl) -> popularThreadPageBinding.message.visibility = View.VISIBLE
                            url.startsWith("https://challenges.cloudflare.com") -> popularThreadPageBinding.message.visibility = View.GONE
                        }
                    }
                }

                return super.shouldInterceptRequest(view, request)
            }
        }
    }

    override fun refreshFeed(showSpinner: Boolean) {
        if (isDataInitLoaded) loadFeed()
    }

    override fun setupFeed(
            activity: BaseActivity,
            feedView: RecyclerView,
            refreshView: SwipeRefreshLayout,
            adapter: CardCollectionAdapter,
            layoutManager: RecyclerView.LayoutManager
    ) {
        // Only the first load shows the holder around the WebView, so the page stays visible if it
        // needs the user. Refreshes use the default GONE.
        loadFeed(View.VISIBLE)
    }

    override fun getFabs(activity: BaseActivity): List<Fab> {
        // updateFabs in onDataLoaded asks for this list again once the first load has set the
        // flag.
        if (getSettings(activity).shouldShowFeedRefreshFab() && isDataInitLoaded) {
            return listOf(Fab(R.drawable.round_refresh_24) {
                showRefreshing()
                refreshFeed(false)
            })
        }

        return listOf()
    }

    private fun loadFeed(webViewVisibility: Int = View.GONE) {
        popularThreadPageBinding.holder.visibility = webViewVisibility
        safeLet(baseActivity, popularThreadPageBinding.webView) { baseActivity, webView ->
            if (!baseActivity.isDestroyed)
                // No load starts once the activity is destroyed.
                fetchFrontPageWithWebView(webView, ::onDataLoaded)
        }
    }

    private fun fetchFrontPageWithWebView(webView: WebView, callback: (String?) -> Unit) {
        // Re-adding replaces the earlier bridge object. The name must match window.HtmlViewer in
        // the injected script. The new object is only visible to page script after a load, which
        // both branches below start.
        webView.removeJavascriptInterface("HtmlViewer")
        webView.addJavascriptInterface(
                ResponseJavaScriptInterface(callback),
                "HtmlViewer"
        )

        // Reloading when the front page is already shown still makes onPageFinished fire again, so
        // fresh markup is delivered.
        if (webView.url == frontPageUrl) {
            webView.reload()
        } else {
            webView.loadUrl(frontPageUrl)
        }
    }

    private fun onDataLoaded(html: String?) {
        scope.launch {
            isDataInitLoaded = true
            updateFabs()
            // showHTML is called on a WebView background thread, so the view work is moved to
            // Main.
            withContext(Dispatchers.Main) {
                // Markup without "popular-threads", such as a challenge page, is ignored here. The
                // holder and spinner stay as they are until a later load delivers the real page.
                if (html != null && html.contains("popular-threads")) {
                    popularThreadPageBinding.holder.visibility = View.GONE
                    val dom = Jsoup.parse(html)
                    val threads = dom.getElementsByClass("c-thread")
                    val cards = ArrayList<Card>()

                    for (i in 0 until threads.size) {
                        // A thread whose markup doesn't fit parseCard throws and is skipped, so
                        // the remaining threads still show. Causes include a missing element, a
                        // pattern that didn't match, or a non-numeric size.
                        try {
                            val threadElement = threads[i]
                            cards.add(parseCard(threadElement))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    if (cards.size > 0) {
                        setCards(cards)
                    } else {
                        showMessage("No popular thread found.")
                    }
                    hideRefreshing()
                    setupRefreshingSpinner()
                }
            }
        }
    }

    private fun parseCard(threadElement: Element): Card {
        // Board and thread id come from the same boardlink href. "//boards.4chan.org/g/thread/123"
        // gives "g" and "123". group throws when find found nothing.
        fun Element.getBoard(): String? {
            val link = getElementsByClass("boardlink")[0].attr("href")
            val matcher = boardPattern.matcher(link)
            matcher.find()
            return matcher.group(1)
        }

        fun Element.getThreadId(): String? {
            val link = getElementsByClass("boardlink")[0].attr("href")
            val matcher = boardPattern.matcher(link)
            matcher.find()
            return matcher.group(2)
        }

        // The teaser is read as HTML so that commentPattern can still see its b tags.
        var comment = threadElement.getElementsByClass("c-teaser")[0].html()
        val boardId = threadElement.getBoard()
        val threadId = threadElement.getThreadId()
        val thumbnailElement = threadElement.getElementsByClass("boardlink")[0].getElementsByClass("c-thumb")[0]
        // For a src ending "/1234s.jpg" the id is "1234". Missing or non-numeric width and height
        // attributes make toLong throw.
        val matcher = imageIdPattern.matcher(thumbnailElement.attr("src"))
        matcher.find()
        val thumbnailId = matcher.group(1)
        val imageWidth = thumbnailElement.attr("width").toLong()
        val imageHeight = thumbnailElement.attr("height").toLong()

        // A teaser "<b>Title</b>: body" splits into title "Title" and comment "body". Without a
        // match the title is null and the whole teaser stays as the comment.
        val commentMatcher = commentPattern.matcher(comment)
        val title =
            if (commentMatcher.find()) {
                val newTitle = commentMatcher.group(1)
                comment = commentMatcher.group(2)
                newTitle
            } else {
                null
            }
        val cardBuilder = CardBuilder()
        cardBuilder.source = Source.FOUR_CHAN
        cardBuilder.boardId = boardId
        cardBuilder.threadId = threadId
        // The thread id doubles as the comment id, pointing the card at the opening post.
        cardBuilder.commentId = threadId
        cardBuilder.title = title
        cardBuilder.comment = comment
        cardBuilder.imageId = thumbnailId
        cardBuilder.imageWidth = imageWidth
        cardBuilder.imageHeight = imageHeight
        return cardBuilder.build()
    }

    private val imageIdPattern = Pattern.compile(".*/(\\d+)s\\.jpg")
    private val boardPattern = Pattern.compile("//boards\\.4chan\\.org/(.*)/thread/(\\d+)")
    private val commentPattern = Pattern.compile("<b>(.*)</b>: (.*)")

    override fun feedModifyCardMenuBuilder(
            cardInfo: CardInfo,
            cardView: BaseCardView,
            menuBuilder: MenuBuilder,
            updateCallback: () -> Unit
    ): MenuBuilder {
        // The menu is returned unchanged, so this page adds no card options.
        return menuBuilder
    }

    /**
     * Page script can reach only showHTML, which is marked with JavascriptInterface. An exception
     * thrown by the callback stops here rather than reaching the WebView's bridge thread.
     */
    private class ResponseJavaScriptInterface(val onHtmlGeneratedCallback: (String?) -> Unit) {
        @JavascriptInterface
        fun showHTML(html: String?) {
            try {
                onHtmlGeneratedCallback(html)
            } catch (e: Exception) {

            }
        }
    }

}
