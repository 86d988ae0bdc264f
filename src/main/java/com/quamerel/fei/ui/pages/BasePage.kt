/*
 * Base fragment for every page. It keeps the page's PageContext, restoring it from the fragment
 * arguments in onCreate. It holds an optional countdown timer that is stopped in onPause and can
 * be started again by afterActionable. Menu, title and fab updates go to the activity only when
 * isCurrentPage finds this page's context to be the one on screen, either directly or inside a
 * HomePage.
 */
package com.quamerel.fei.ui.pages

import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.adapter.Fab
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.clearTimer
import com.quamerel.fei.common.helpers.putTimer
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Actionable
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.ui.components.TitleInputMethod
import com.quamerel.fei.ui.pages.views.BaseViewFragment

abstract class BasePage : BaseViewFragment() {

    /**
     * Placeholder context that is used until setInitPageContext or the saved arguments replace it.
     */
    var pageContext: PageContext = PageContextBuilder(PageType.TEST, Source.FEI)
        .build()

    /**
     * These three values are kept so that afterActionable can start the same timer again after
     * onPause has cleared it. They stay null until setTimer is called.
     */
    private var tickTime: Long? = null
    private var onTickCallback: ((Long) -> Unit)? = null
    private var onFinishCallback: (() -> Unit)? = null

    abstract fun getFragmentName(activity: BaseActivity): BetterTextBuilder
    abstract fun getMenuOptions(activity: BaseActivity): MenuBuilder

    open fun showActionBar(): Boolean = true
    open fun isActionBarScrollable(): Boolean = false
    open fun showTabHeader(): Boolean = false
    open fun getFabs(activity: BaseActivity): List<Fab> = emptyList()

    /**
     * By default the actionable is handed back unchanged.
     */
    open fun onActionable(actionable: Actionable): Actionable? = actionable

    open fun onFocusGiven() {}

    open fun onFocusTaken() {}

    open fun beforeFinish(): Actionable? = null

    open fun afterActionable() {
        // Starts the timer again with the values that setTimer saved.
        safeLet(tickTime, onTickCallback, onFinishCallback) { tickTime, onTickCallback, onFinishCallback ->
            putTimer(
                tickTime = tickTime,
                onTick = onTickCallback,
                onFinish = onFinishCallback
            )
        }
    }

    open fun getTitleInputCallback(): TitleInputMethod? {
        return null
    }

    override fun updateMenu() {
        if (isCurrentPage()) {
            baseActivity?.updateMenu()
        }
    }

    override fun updateTitle() {
        updatePageTitle()
    }

    /**
     * The values are stored before the timer starts, so that a later afterActionable can restart
     * it.
     */
    fun setTimer(tickTime: Long, onTickCallback: (Long) -> Unit, onFinishCallback: () -> Unit) {
        this.tickTime = tickTime
        this.onTickCallback = onTickCallback
        this.onFinishCallback = onFinishCallback
        putTimer(
            tickTime = tickTime,
            onTick = onTickCallback,
            onFinish = onFinishCallback
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key, a null value or a wrong type falls back to the current pageContext. A bad
        // cast throws and is caught as well.
        pageContext = arguments ?.let {
            try {
                if (it.containsKey("pageContext")) {
                    it.getParcelable<Parcelable>("pageContext") as PageContext?
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
        } ?: pageContext
    }

    override fun onPause() {
        super.onPause()
        // Only the running timer stops. The stored values are kept for afterActionable.
        clearTimer()
    }

    open fun onBackPress(): Boolean = false

    open fun onHomePress(): Boolean = false

    /**
     * Storing the context in the arguments lets onCreate restore it after the fragment is
     * recreated. Fragment.setArguments throws once the fragment's state has been saved, so call
     * this before the page is added.
     */
    fun setInitPageContext(pageContext: PageContext) {
        arguments = Bundle().apply {
            putParcelable("pageContext", pageContext)
        }
        this.pageContext = pageContext
    }

    protected fun updateFabs() {
        if (isCurrentPage()) {
            baseActivity?.updateFabs()
        }
    }

    protected fun updatePageTitle() {
        if (isCurrentPage()) {
            baseActivity?.updatePageTitle()
        }
    }

    /**
     * Reading resources needs the fragment to be attached to a context.
     */
    protected fun isPortrait() = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    protected fun onPageScroll(dy: Int) {
        baseActivity?.onViewScroll(dy)
    }

    /**
     * Pages are compared by PageContext identity, not equality. If the activity shows a HomePage
     * with another context, this page counts as current only when it is that HomePage's
     * currentPage. A HomePage checking itself matches in the else branch. With no activity, the
     * result is false.
     */
    private fun isCurrentPage(): Boolean {
        baseActivity ?.let {
            if (it.pageFragment?.pageContext !== pageContext && it.pageFragment?.pageContext?.pageType == PageType.HOME) {
                // On the home page, the active page is the one inside the home container
                if ((it.pageFragment as? HomePage)?.currentPage?.pageContext !== pageContext) {
                    return false
                }
            } else if (it.pageFragment?.pageContext !== pageContext) {
                return false
            }
        } ?: return false
        return true
    }
}
