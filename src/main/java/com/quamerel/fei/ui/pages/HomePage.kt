/*
 * Shows the saved boards as swipeable tabs and routes this page's title, menu, fabs, title input,
 * back presses and actionables to whichever child page is selected. setupView builds the tabs from
 * settings, opens the home board's tab and keeps currentPage in step as the user swipes. onResume
 * rebuilds the tabs when BoardManagerPage raises its refresh flag. It also loads the site in a
 * hidden web view at most once a day, then blanks it.
 */
package com.quamerel.fei.ui.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.viewpager.widget.ViewPager
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.adapter.Fab
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Actionable
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.databinding.PageHomeBinding
import com.quamerel.fei.ui.components.TitleInputMethod
import com.quamerel.fourchan.fourChanHosts
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Top-level, so every HomePage instance shares it for the life of the process; starting at 0 makes
 * the first resume always load the page.
 */
var lastWebViewLoadTime = 0L

class HomePage : BasePage()
{
    private var tempBinding: PageHomeBinding? = null
    private val binding get() = tempBinding!!

    /**
     * Null when no boards are shown, in which case each delegating override returns an empty
     * builder, an empty list or null.
     */
    var currentPage: BasePage? = null

    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder
    {
        return currentPage?.getFragmentName(activity) ?: BetterTextBuilder(activity)
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder
    {
        return currentPage?.getMenuOptions(activity) ?: MenuBuilder(activity)
    }

    override fun getTitleInputCallback(): TitleInputMethod?
    {
        return currentPage?.getTitleInputCallback()
    }

    override fun getFabs(activity: BaseActivity): List<Fab>
    {
        return currentPage?.getFabs(activity) ?: listOf()
    }

    override fun onResume()
    {
        super.onResume()
        currentPage?.onFocusGiven()

        // The flag is cleared even when view is null and no rebuild happens.
        if(BoardManagerPage.needRefresh)
        {
            view?.let { setupView(it) }
            BoardManagerPage.needRefresh = false
        }

        // Runs on every resume; the daily check inside decides whether anything is loaded.
        refreshCacheUsingWebView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
    {
        tempBinding = PageHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    )
    {
        super.onViewCreated(view, savedInstanceState)
        setupView(view)
    }

    /**
     * Changing the item fires the listener added in setupView, which moves focus and refreshes the
     * title, menu and fabs.
     */
    fun gotoTab(tabIndex: Int)
    {
        binding.tabsViewer.currentItem = tabIndex
    }

    private fun setupView(view: View)
    {
        val colorTheme = getColorTheme()
        binding.tabsViewer.setBackgroundColor(colorTheme.background)
        // setupView can run again from onResume, and without this each rebuild would add another
        // listener and call updatePosition several times per swipe.
        binding.tabsViewer.clearOnPageChangeListeners()

        baseActivity?.let { activity ->
            val settings = getSettings(activity)

            var boards = settings.getSavedBoards()
            baseActivity?.let {
                if (getSettings(it).shouldOnlyShowSafeContent())
                {
                    // Boards whose flag is null are kept; only those marked true are hidden.
                    boards = boards.filter { it.isNsfw != true }
                }
            }

            val homeBoard = settings.getHomeBoard()

            // Gives -1 when the home board is not in the list, for example when safe mode has
            // filtered it out.
            val homeBoardIndex = boards.indexOfFirst {
                it == homeBoard
            }

            val adapter = HomeTabsAdapter(activity, childFragmentManager, boards, homeBoardIndex)
            // Keeps up to ten tabs on each side alive, so their pages keep their state while off
            // screen.
            binding.tabsViewer.offscreenPageLimit = 10
            binding.tabsViewer.adapter = adapter

            // With five boards and the home board at index 2, tab 2 opens; if it is missing (-1),
            // tab 0 opens; with no boards, currentPage becomes null.
            if (homeBoardIndex >= 0 && homeBoardIndex < boards.size)
            {
                binding.tabsViewer.currentItem = homeBoardIndex
                currentPage = adapter.getItem(homeBoardIndex)
            } else if (boards.isNotEmpty())
            {
                binding.tabsViewer.currentItem = 0
                currentPage = adapter.getItem(0)
            } else currentPage = null

            updatePageTitle()
            updateMenu()
            updateFabs()

            binding.tabsViewer.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                )
                {
                }

                override fun onPageSelected(position: Int)
                {
                    updatePosition(adapter, position)
                }

                override fun onPageScrollStateChanged(state: Int)
                {
                }
            })

            activity.setTabHeaders(binding.tabsViewer)
        }
    }

    // At most once a day, loads the site in the hidden web view to refresh its cookies and cache,
    // then blanks the web view again after a random 10 to 20 second delay.
    private fun refreshCacheUsingWebView()
    {
        // The window is 1*24*60*60*1000 = 86,400,000 ms, so a load at time T allows the next one
        // only after T + 86,400,000.
        if (lastWebViewLoadTime + 1 * 24 * 60 * 60 * 1000 < System.currentTimeMillis())
        {
            // Stamped before loading, so a resume during the delay does not start a second load.
            lastWebViewLoadTime = System.currentTimeMillis()

            val cookies = CookieManager.getInstance()
            cookies.setAcceptCookie(true)
            // Third-party cookie acceptance is set per web view, unlike the global flag above.
            cookies.setAcceptThirdPartyCookies(binding.webView, true)
            val settings: WebSettings = binding.webView.getSettings()
            settings.setJavaScriptEnabled(true)
            settings.setDomStorageEnabled(true)
            settings.setDatabaseEnabled(true)
            settings.setUseWideViewPort(true)
            settings.setLoadWithOverviewMode(true)
            settings.setAllowFileAccess(true)
            settings.setJavaScriptCanOpenWindowsAutomatically(true)
            settings.setLoadsImagesAutomatically(true)
            settings.setCacheMode(WebSettings.LOAD_DEFAULT)

            // The media of the loaded page are muted once it has finished loading.
            binding.webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String?) {
                    view.evaluateJavascript("document.querySelectorAll('audio,video').forEach(el => el.muted = true);") { result -> }
                }
            }
            // requireActivity throws if the fragment is detached at this point.
            binding.webView.loadUrl("${fourChanHosts(requireActivity()).www}/index.php")

            scope.launch {
                withContext(Dispatchers.Default) {
                    // nextLong's upper bound is exclusive, so the wait is 10,000 to 20,000 ms
                    // inclusive.
                    delay(Random.nextLong(10000, 20001))
                }
                // The web view is touched again only on the main thread.
                withContext(Dispatchers.Main) {
                    binding.webView.loadUrl("about:blank")
                }
            }
        }
    }

    private fun updatePosition(
        adapter: HomeTabsAdapter,
        index: Int
    )
    {
        val old = currentPage
        val current = adapter.getItem(index)

        // An exception from the old page is swallowed so the switch to the new tab still
        // completes.
        try
        {
            old?.onFocusTaken()
        } catch (_: Exception)
        {
        }

        currentPage = current
        current?.onFocusGiven()
        updatePageTitle()
        updateMenu()
        updateFabs()
    }

    override fun onBackPress(): Boolean
    {
        // The selected child page gets the first chance to consume the back press.
        if (currentPage?.onBackPress() ?: false)
        {
            return true
        }

        // With the selected page locked, back first returns to the home board's tab.
        val homePageToLockTo = baseActivity?.let { activity ->
            val settings = getSettings(activity)
            if (settings.shouldLockSelectedPage())
            {
                val homeBoard = settings.getHomeBoard()
                val pages = (binding.tabsViewer.adapter as? HomeTabsAdapter)?.pages

                val index = pages?.indexOfFirst {
                    // Pages from the FEI source are matched by page type; all others by board id.
                    if (it?.pageContext?.source == Source.FEI)
                    {
                        it?.pageContext?.pageType == homeBoard.pageType
                    } else
                    {
                        it?.pageContext?.boardId == homeBoard.id
                    }
                }

                // indexOfFirst returns -1 when nothing matches, which the range check rejects, as
                // it does a null result when the adapter is not a HomeTabsAdapter.
                if (index != null && pages.indices.contains(index))
                {
                    index
                } else
                {
                    null
                }
            } else
            {
                null
            }
        }

        if (homePageToLockTo != null)
        {
            // When already on the home tab, nothing is consumed and false lets the back press go
            // on.
            if (binding.tabsViewer.currentItem != homePageToLockTo)
            {
                binding.tabsViewer.currentItem = homePageToLockTo
                return true
            }
        }

        return false
    }

    override fun onActionable(actionable: Actionable): Actionable?
    {
        // The child's returned actionable is dropped; this page always returns null.
        currentPage?.onActionable(actionable)
        return null
    }

    override fun isActionBarScrollable(): Boolean
    {
        return true
    }

    override fun showTabHeader(): Boolean
    {
        return true
    }
}
