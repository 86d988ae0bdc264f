package com.quamerel.fei.ui.list

import android.view.View

import androidx.appcompat.content.res.AppCompatResources

import com.bumptech.glide.Glide
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.databinding.ListItemBoardManagmentBinding

/**
 * Row for a board flag: the flag image, its name, and a check mark when it is the chosen one.
 * With no [flagUrl] the image's place stays empty, so the names of all rows line up.
 *
 * It is drawn on the board-management row (an icon at the start, text, icons at the end), which
 * no other list item uses, so a flag image still loading never lands on another kind of row.
 */
class FlagListItem(
    var flagUrl: String? = null,
    var name: BetterTextBuilder,
    var showCheckIcon: Boolean,
    var onClickCallback: (FlagListItem) -> Unit
) : BaseListItem() {

    override fun getListItemLayoutId(): Int = R.layout.list_item_board_managment

    override fun formatListItem(activity: BaseActivity, view: View, position: Int) {
        val binding = ListItemBoardManagmentBinding.bind(view)
        val colorTheme = getColorTheme()

        binding.root.setBackgroundColor(colorTheme.componentBackground)
        binding.root.setOnClickListener { onClickCallback(this) }

        binding.description.text = name.build()
        binding.description.setTextColor(colorTheme.actionableComponent)
        binding.description.setOnClickListener { onClickCallback(this) }

        // The flag keeps its own colours.
        binding.removeIcon.imageTintList = null
        val flagUrl = flagUrl
        if (flagUrl != null) {
            Glide.with(activity).load(flagUrl).into(binding.removeIcon)
            binding.removeIcon.visibility = View.VISIBLE
        } else {
            Glide.with(activity).clear(binding.removeIcon)
            binding.removeIcon.visibility = View.INVISIBLE
        }

        if (showCheckIcon) {
            binding.homeIcon.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.round_check_24))
            binding.homeIcon.imageTintList = colorTheme.accentStateList
            binding.homeIcon.visibility = View.VISIBLE
        } else {
            binding.homeIcon.visibility = View.GONE
        }
        binding.backIcon.visibility = View.GONE
        binding.moveIcon.visibility = View.GONE

        binding.divider.setDividerColor(colorTheme.divider)
        binding.divider.visibility = View.VISIBLE
    }
}
