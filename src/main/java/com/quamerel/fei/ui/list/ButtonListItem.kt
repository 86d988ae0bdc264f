/*
 * Draws a row of one to three text buttons, each a label paired with a click action.
 * formatListItem sets typeface, alignment and colours before filling each button, so a reused view
 * keeps nothing from an earlier item. Buttons 1 and 2 and their dividers are shown only when
 * given.
 */
package com.quamerel.fei.ui.list

import android.graphics.Typeface
import android.view.Gravity
import android.view.View

import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.databinding.ListItemButtonBinding

class ButtonListItem(
        private val button0: Pair<String, () -> Unit>,
        private val button1: Pair<String, () -> Unit>? = null,
        private val button2: Pair<String, () -> Unit>? = null,
        private val isHighlight: Boolean = false,
        private val isBold: Boolean = false,
        private val isLeftAlign: Boolean = true
) : BaseListItem() {
    override fun getListItemLayoutId(): Int = R.layout.list_item_button

    override fun formatListItem(activity: BaseActivity, view: View, position: Int) {
        val binding = ListItemButtonBinding.bind(view)

        val colorTheme = getColorTheme()
        val backgroundColor = colorTheme.componentBackground
        // Highlighted rows draw button labels in the accent colour. The dividers keep the
        // actionable colour either way.
        val actionColor = if (isHighlight) {
            colorTheme.accent
        } else {
            colorTheme.actionableComponent
        }

        // All three buttons get a typeface even when hidden, so a view reused from a bold row goes
        // back to normal.
        if (isBold) {
            binding.button0.setTypeface(null, Typeface.BOLD)
            binding.button1.setTypeface(null, Typeface.BOLD)
            binding.button2.setTypeface(null, Typeface.BOLD)
        } else {
            binding.button0.setTypeface(null, Typeface.NORMAL)
            binding.button1.setTypeface(null, Typeface.NORMAL)
            binding.button2.setTypeface(null, Typeface.NORMAL)
        }

        // Sets gravity on the holder, so this aligns the group of buttons as a whole rather than
        // the text inside each button.
        if (isLeftAlign) {
            binding.buttonsHolder.gravity = Gravity.START
        } else {
            binding.buttonsHolder.gravity = Gravity.END
        }

        // customize appearance
        binding.root.setBackgroundColor(backgroundColor)

        binding.button0.setTextColor(actionColor)
        binding.button0.text = button0.first
        binding.button0.setOnClickListener {
            button0.second()
        }

        // When button1 is absent, the button and its divider are hidden together, so no stray
        // separator is left.
        button1?.let {
            binding.button1.setTextColor(actionColor)
            binding.divider1.setTextColor(colorTheme.actionableComponent)
            binding.button1.text = it.first
            binding.button1.setOnClickListener {
                button1.second()
            }
            binding.button1.visibility = View.VISIBLE
            binding.divider1.visibility = View.VISIBLE
        } ?: run {
            binding.button1.visibility = View.GONE
            binding.divider1.visibility = View.GONE
        }

        // button2 may be given without button1; then button1 and divider1 are hidden while button2
        // and divider2 show.
        button2?.let {
            binding.button2.setTextColor(actionColor)
            binding.divider2.setTextColor(colorTheme.actionableComponent)
            binding.button2.text = it.first
            binding.button2.setOnClickListener {
                button2.second()
            }
            binding.button2.visibility = View.VISIBLE
            binding.divider2.visibility = View.VISIBLE
        } ?: run {
            binding.button2.visibility = View.GONE
            binding.divider2.visibility = View.GONE
        }
    }
}
