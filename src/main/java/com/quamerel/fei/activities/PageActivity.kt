/*
 * Hosts a single page fragment in a swipe-back layout and handles how that page closes and what it
 * hands back. onCreate fits the layout to the system bars, inflates the binding and wires the
 * swipe gesture. onResume acts on any pending actionable: it either finishes this page too or
 * shows its message and clears it. Back, Up, and finishWithActionable all close the page with the
 * sliding transition. A completed swipe closes it through the base implementation with no
 * transition, passing on the fragment's beforeFinish result. onAttachedToWindow can show one
 * gesture tooltip, chosen by the fragment type.
 */
package com.quamerel.fei.activities

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

import com.quamerel.fei.R
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.DialogMessage
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.records.Actionable
import com.quamerel.fei.common.records.ActionableBuilder
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.common.widgets.gw.EnSwipeBackLayout
import com.quamerel.fei.databinding.ActivityPageBinding
import com.quamerel.fei.ui.pages.CardCollectionPage
import com.quamerel.fei.ui.pages.MediaViewerPage

class PageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Make decor view background transparent
        window.decorView.setBackgroundColor(android.graphics.Color.TRANSPARENT)

        // On Android 15+ the swipe-back layout gets margins for the status bar
        // and navigation bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // This listener runs each time insets are dispatched, so the margins follow bar
            // changes. For example, a 63 px status bar and a 48 px navigation bar give margins (0,
            // 63, 0, 48). Returning the insets unconsumed lets child views still receive them.
            window.decorView.setOnApplyWindowInsetsListener { view, insets ->
                // Adjust margins
                val statusBarHeight = insets.getInsets(
                    WindowInsets.Type.statusBars()
                ).top
                val navBarHeight = insets.getInsets(
                    WindowInsets.Type.navigationBars()
                ).bottom
                view.findViewById<View>(
                    R.id.page_swipe_back_activity
                )?.apply {
                    // The cast needs the swipe-back view's parent to supply MarginLayoutParams;
                    // any other type throws ClassCastException.
                    val params = layoutParams as ViewGroup.MarginLayoutParams
                    params.setMargins(0, statusBarHeight, 0, navBarHeight)
                    // Assigning layoutParams back requests a layout, which makes the changed
                    // margins take effect.
                    layoutParams = params
                }

                // Set background color to transparent
                view.setBackgroundColor(android.graphics.Color.TRANSPARENT)

                // Return insets to pass them to the view
                insets
            }
        }
        else {
            // Fallback for older devices
            window.decorView.fitsSystemWindows = true
            // Set the status bar color to black.
            window.statusBarColor = android.graphics.Color.BLACK
            // Set the navigation bar color to black.
            window.navigationBarColor = android.graphics.Color.BLACK
        }

        setActivityTheme()

        // binding is lateinit, so it must be assigned here before setupSwipeBackView or any swipe
        // method reads it.
        binding = ActivityPageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initializePage(binding.activityBase)

        enableSlidingActivityAnimation()
        setupSwipeBackView()
    }

    override fun onBackPressed() {
        // A false result from onBackPress means nothing handled the press, so the page closes with
        // an empty actionable.
        if (!onBackPress())
            finishPage()
    }

    override fun onResume() {
        super.onResume()

        // The local copy lets the compiler smart-cast the inherited property to non-null.
        val actionable = actionable
        if (actionable != null) {
            // A page-clearing actionable is forwarded by finishing this page as well, so it can
            // close a stack of pages one resume at a time.
            if (actionable.isClearingPages) {
                finishWithActionable(actionable)
                enableSlidingActivityAnimation()

            } else {
                // Show the message, then clear the actionable.
                val message = actionable.message
                if (message != null)
                    showSnackBar(this, message)

                clearActionable()
                pageFragment?.afterActionable()
                afterActionable()
            }
        } else {
            // With no pending actionable the same clear-and-notify steps still run, so the
            // fragment and activity get afterActionable on every resume.
            clearActionable()
            pageFragment?.afterActionable()
            afterActionable()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up behaves like Back. It returns false whether or not the press was handled.
                if (!onHomePress()) {
                    finishPage()
                }
                false
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun finishWithActionable(actionable: Actionable) {
        super.finishWithActionable(actionable)

        // The transition is overridden after the base finish, giving the page its sliding exit.
        enableSlidingActivityAnimation()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val pageFragment = pageFragment
        val settings = getSettings(this)
        // At most one tooltip is shown, and only while its setting still allows it. The
        // MediaViewerPage check comes first.
        if (pageFragment is MediaViewerPage && settings.shouldShowImageViewerTooltip()) {
            val message = BetterTextBuilder(this)
                .append("SWIPE LEFT", false, true)
                .appendSpace()
                .append("to see comments or more options.")
                .appendNewParagraph()
                .append("SWIPE UP OR DOWN", false, true)
                .appendSpace()
                .append("to navigate through images.")
                .appendNewParagraph()
                .append("LONG PRESS", false, true)
                .appendSpace()
                .append("on image to download file.")
            DialogMessage(this, message)
                .setPositiveCallback("Don't show again") {
                    // This persists the choice, so shouldShowImageViewerTooltip stops this dialog
                    // from appearing on later attaches.
                    settings.alwaysHideImageViewerTooltip()
                }
                .show()
        } else if (pageFragment is CardCollectionPage && settings.shouldShowSwipeToDismissTooltip()) {
            val message = BetterTextBuilder(this)
                .append("SWIPE RIGHT", false, true)
                .appendSpace()
                .append("anywhere to dismiss the current page.")
            DialogMessage(this, message)
                .setPositiveCallback("Don't show again") {
                    settings.alwaysHideSwipeToDismissTooltip()
                }
                .show()
        }
    }

    fun disableSwipePageDirection() {
        binding.pageSwipeBackActivity.setDirectionMode(EnSwipeBackLayout.NONE)
    }

    /**
     * A "right" setting lets a swipe from the left start anywhere, "right edge" only from the
     * edge, and anything else disables it. The else branch leaves the edge flag as it was.
     */
    fun updateSwipePageDirection() {
        val settings = getSettings(this)
        when {
            settings.isPageSwipeDirectionRight() -> {
                binding.pageSwipeBackActivity.setDirectionMode(EnSwipeBackLayout.FROM_LEFT)
                binding.pageSwipeBackActivity.setSwipeFromEdge(false)
            }
            settings.isPageSwipeDirectionRightEdge() -> {
                binding.pageSwipeBackActivity.setDirectionMode(EnSwipeBackLayout.FROM_LEFT)
                binding.pageSwipeBackActivity.setSwipeFromEdge(true)
            }
            else -> {
                binding.pageSwipeBackActivity.setDirectionMode(EnSwipeBackLayout.NONE)
            }
        }
    }

    /**
     * Finish this page with an empty actionable.
     */
    private fun finishPage() {
        finishWithActionable(
            ActionableBuilder().build()
        )

        enableSlidingActivityAnimation()
    }

    private fun showGoBackButton() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Sets the XML-animated sliding transition for this page.
     */
    private fun enableSlidingActivityAnimation() {
        // This must run after finish to replace that finish's transition.
        overridePendingTransition(R.anim.page_activity_enter, R.anim.page_activity_leave)
    }

    private fun disableSlidingActivityAnimation() {
        overridePendingTransition(0,0)
    }

    private fun setupSwipeBackView() {
        // The lambda captures super's finishWithActionable, so a swipe finish skips this class's
        // override and its sliding animation.
        val finishPage = { actionable: Actionable ->
            // Calls the base implementation, skipping the sliding animation of this class's override
            super.finishWithActionable(actionable)
        }

        updateSwipePageDirection()
        binding.pageSwipeBackActivity.setSwipeBackListener(object: EnSwipeBackLayout.OnSwipeBackListener {
            override fun onViewPositionChanged(mView: View, swipeBackFraction: Float, swipeBackFactor: Float) {
                // Redrawing on every position change keeps the layout's drawing in step with the
                // drag.
                binding.pageSwipeBackActivity.invalidate()
            }

            override fun onViewSwipeFinished(mView: View, isEnd: Boolean) {
                if (isEnd) {
                    // If there is no fragment, or beforeFinish returns null, an empty actionable
                    // is sent instead.
                    val lastActionable = pageFragment?.beforeFinish() ?: ActionableBuilder().build()

                    // Hiding the content keeps the swiped-away page from reappearing while the
                    // activity finishes.
                    binding.pageSwipeBackActivity.alpha = 0F
                    finishPage(lastActionable)
                    // The swipe already moved the page off screen, so a zero transition avoids
                    // animating it a second time.
                    disableSlidingActivityAnimation()
                }
            }
        })
    }

    private lateinit var binding: ActivityPageBinding
}
