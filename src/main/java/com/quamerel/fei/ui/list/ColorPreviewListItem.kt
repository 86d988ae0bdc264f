/*
 * Binds a tappable row that shows a color string next to a swatch filled with that color. A tap
 * hands the item to onClickCallback, and a long press copies the string to the clipboard with
 * haptic feedback.
 */
package com.quamerel.fei.ui.list

import android.graphics.Color
import android.view.HapticFeedbackConstants
import android.view.View
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.copyToClipBoard
import com.quamerel.fei.databinding.ListItemColorPreviewBinding

class ColorPreviewListItem(
        var text: BetterTextBuilder? = null,
        var color: String,
        private val onClickCallback: (ColorPreviewListItem) -> Unit
) : BaseListItem() {

    override fun formatListItem(activity: BaseActivity, view: View, position: Int) {
        val binding = ListItemColorPreviewBinding.bind(view)
        val colorTheme = getColorTheme()
        binding.root.setBackgroundColor(colorTheme.componentBackground)
        binding.text.setTextColor(colorTheme.actionableComponent)
        binding.description.setTextColor(colorTheme.insightComponent)

        // With a label, the label is the main text and the color string sits below it. Without
        // one, the color string becomes the main text and the description line is hidden.
        if (text != null) {
            binding.text.text = text!!.build()
            binding.description.text = color
            binding.description.visibility = View.VISIBLE
        } else {
            binding.text.text = color
            binding.description.visibility = View.GONE
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one without the leading # of #RRGGBB or #AARRGGBB.
        binding.colorPreview.setBackgroundColor(Color.parseColor(color))

        binding.root.setOnClickListener { onClickCallback.invoke(this) }
        // Returning true marks the long press as handled, so the tap listener does not also fire.
        binding.root.setOnLongClickListener {
            copyToClipBoard(activity, color, "Copied color code: ", "Failed to copy color code.")
            binding.root.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            true
        }

        binding.divider.setDividerColor(colorTheme.divider)
    }

    override fun getListItemLayoutId(): Int = R.layout.list_item_color_preview
}
