/*
 * Binds a row that holds a colorpickerview picker, starting at colorCode and reporting colors the
 * user picks to onColorChange. While a finger is on the picker, page swiping and list scrolling
 * are switched off so drags reach the picker, and both come back once the gesture ends.
 */
package com.quamerel.fei.ui.list

import android.view.MotionEvent
import android.view.View
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.PageActivity
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.databinding.ListItemColorPickerBinding
import com.skydoves.colorpickerview.listeners.ColorListener

class ColorPickerListItem(
        var colorCode: Int,
        private val onColorChange: (Int) -> Unit,
        val showBottomDivider: Boolean = true
) : BaseListItem() {

    override fun formatListItem(activity: BaseActivity, view: View, position: Int) {
        val binding = ListItemColorPickerBinding.bind(view)
        val colorTheme = getColorTheme()
        binding.root.setBackgroundColor(colorTheme.componentBackground)

        // Down and move events lock paging and scrolling, and any other action, such as up or
        // cancel, unlocks them. Returning false leaves the event unconsumed, so the picker still
        // handles it.
        binding.colorPicker.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN || motionEvent.action == MotionEvent.ACTION_MOVE) {
                (activity as? PageActivity)?.disableSwipePageDirection()
                disableScrolling()
            } else {
                (activity as? PageActivity)?.updateSwipePageDirection()
                enableScrolling()
            }
            false
        }

        binding.colorPicker.setInitialColor(colorCode)
        // Only changes flagged fromUser are forwarded, so events reported with fromUser false
        // never reach onColorChange.
        binding.colorPicker.setColorListener(ColorListener { color, fromUser ->
            if (fromUser)
                onColorChange.invoke(color)
        })

        if (showBottomDivider) {
            binding.divider.setDividerColor(colorTheme.divider)
            binding.divider.visibility = View.VISIBLE
        } else {
            binding.divider.visibility = View.GONE
        }
    }

    override fun getListItemLayoutId() = R.layout.list_item_color_picker
}
