package com.quamerel.fei.ui.list

import android.graphics.Typeface
import android.view.View

import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.widgets.EnLinkMovementMethod
import com.quamerel.fei.databinding.ListItemTextBinding

/**
 * Section title above a group of rows: bold accent text with an optional divider. It shares
 * list_item_text with [TextListItem], so each bind resets every part it styles.
 */
class HeaderListItem(
    var text: BetterTextBuilder,
    var showDivider: Boolean = true
) : BaseListItem() {

    override fun getListItemLayoutId(): Int = R.layout.list_item_text

    override fun formatListItem(activity: BaseActivity, view: View, position: Int) {
        val binding = ListItemTextBinding.bind(view)
        val colorTheme = getColorTheme()

        binding.root.setBackgroundColor(colorTheme.componentBackground)
        binding.text.setOnTouchListener(null)
        binding.text.maxLines = Int.MAX_VALUE
        binding.text.setTypeface(null, Typeface.BOLD)
        binding.text.setTextColor(colorTheme.accent)
        binding.text.setBackgroundColor(colorTheme.componentBackground)
        // Set before the text, so spans with a click action respond to taps.
        binding.text.movementMethod = if (text.hasActionable) EnLinkMovementMethod.getInstance() else null
        binding.text.text = text.build()

        if (showDivider) {
            binding.divider.setDividerColor(colorTheme.divider)
            binding.divider.visibility = View.VISIBLE
        } else {
            binding.divider.visibility = View.GONE
        }
    }
}
