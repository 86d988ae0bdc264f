package com.quamerel.fei.ui.list

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.method.ScrollingMovementMethod
import android.view.MotionEvent
import android.view.View

import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.widgets.EnLinkMovementMethod
import com.quamerel.fei.databinding.ListItemTextBinding

/**
 * Row of plain text with an optional divider.
 *
 * @param scrollable With true, a long text is shown in a box of [SCROLLABLE_MAX_LINES] lines that
 * scrolls on its own, so it does not push the rest of the page away.
 * @param contentSurfaceStyling With true, the text is drawn like a post, in the comment colours.
 */
class TextListItem(
    var text: BetterTextBuilder,
    var showDivider: Boolean = true,
    var scrollable: Boolean = false,
    var contentSurfaceStyling: Boolean = false
) : BaseListItem() {

    override fun getListItemLayoutId(): Int = R.layout.list_item_text

    @SuppressLint("ClickableViewAccessibility")
    override fun formatListItem(activity: BaseActivity, view: View, position: Int) {
        val binding = ListItemTextBinding.bind(view)
        val colorTheme = getColorTheme()

        val backgroundColor = if (contentSurfaceStyling) colorTheme.commentBackground else colorTheme.componentBackground
        binding.root.setBackgroundColor(colorTheme.componentBackground)
        binding.text.setBackgroundColor(backgroundColor)
        binding.text.setTextColor(if (contentSurfaceStyling) colorTheme.commentText else colorTheme.actionableComponent)
        binding.text.setLinkTextColor(colorTheme.accent)
        binding.text.setTypeface(null, Typeface.NORMAL)

        // The movement methods are set before the text, so spans with a click action respond.
        if (scrollable) {
            binding.text.maxLines = SCROLLABLE_MAX_LINES
            binding.text.isVerticalScrollBarEnabled = true
            binding.text.movementMethod = ScrollingMovementMethod.getInstance()
            // Keeps the list from taking a drag that starts on the text, so the text can scroll.
            binding.text.setOnTouchListener { v, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN && v.canScrollVertically(1)) {
                    v.parent?.requestDisallowInterceptTouchEvent(true)
                }
                false
            }
        } else {
            binding.text.maxLines = Int.MAX_VALUE
            binding.text.isVerticalScrollBarEnabled = false
            binding.text.movementMethod = if (text.hasActionable) EnLinkMovementMethod.getInstance() else null
            binding.text.setOnTouchListener(null)
        }
        binding.text.text = text.build()
        // A recycled view may still be scrolled from an earlier scrollable item.
        binding.text.scrollTo(0, 0)

        if (showDivider) {
            binding.divider.setDividerColor(colorTheme.divider)
            binding.divider.visibility = View.VISIBLE
        } else {
            binding.divider.visibility = View.GONE
        }
    }

    companion object {
        private const val SCROLLABLE_MAX_LINES = 12
    }
}
