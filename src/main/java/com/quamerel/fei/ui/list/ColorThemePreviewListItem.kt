/*
 * Binds a row that previews a ColorThemeEntry: a label, up to two optional icons and a strip of 19
 * swatches filled from that entry's colors. The row itself is styled with the active theme from
 * getColorTheme, while the swatches use the entry passed in. Taps on the row go to
 * onClickCallback. Taps on an icon go to that icon's own callback, or to onClickCallback when that
 * callback is null.
 */
package com.quamerel.fei.ui.list

import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.ColorThemeEntry
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.databinding.ListItemColorThemePreviewBinding
import com.quamerel.fei.ui.list.shared.Icon

class ColorThemePreviewListItem(
    private val text: BetterTextBuilder,
    private val colorTheme: ColorThemeEntry,
    private var icon: Icon? = null,
    private var onIconClickCallback: ((ColorThemePreviewListItem) -> Unit)? = null,
    private var secondaryIcon: Icon? = null,
    private var onSecondaryIconClickCallback: ((ColorThemePreviewListItem) -> Unit)? = null,
    private val onClickCallback: (ColorThemePreviewListItem) -> Unit
) : BaseListItem() {

    override fun formatListItem(
        activity: BaseActivity,
        view: View,
        position: Int
    ) {
        val binding = ListItemColorThemePreviewBinding.bind(view)
        // This local shadows the colorTheme property, so below, plain colorTheme means the active
        // theme and this.colorTheme means the previewed entry.
        val colorTheme = getColorTheme()
        binding.root.setBackgroundColor(colorTheme.componentBackground)
        binding.actionText.setTextColor(colorTheme.actionableComponent)
        binding.root.setOnClickListener { onClickCallback.invoke(this) }
        binding.actionText.text = text.build()

        // A null icon hides the view, which also clears whatever a recycled view showed. A
        // non-null icon gets its drawable, its own tint when it has a color, a click handler and
        // the active theme's tint list.
        if (icon != null) {
            val drawable = AppCompatResources.getDrawable(activity, icon!!.id)
            icon!!.color?.let { color ->
                drawable?.setTint(color)
            }

            binding.icon.setImageDrawable(drawable)
            // The null check runs at tap time, so an icon with no callback of its own acts like a
            // tap on the row.
            binding.icon.setOnClickListener {
                if (onIconClickCallback != null) {
                    onIconClickCallback!!.invoke(this)
                } else {
                    onClickCallback.invoke(this)
                }
            }
            binding.icon.imageTintList = colorTheme.actionableComponentStateList
            binding.icon.visibility = View.VISIBLE
        } else {
            binding.icon.visibility = View.GONE
        }

        if (secondaryIcon != null) {
            val drawable = AppCompatResources.getDrawable(activity, secondaryIcon!!.id)
            secondaryIcon!!.color?.let { color ->
                drawable?.setTint(color)
            }

            binding.secondaryIcon.setImageDrawable(drawable)
            // The secondary icon uses the same fallback: without its own callback, a tap on it
            // acts as a row tap.
            binding.secondaryIcon.setOnClickListener {
                if (onSecondaryIconClickCallback != null) {
                    onSecondaryIconClickCallback!!.invoke(this)
                } else {
                    onClickCallback.invoke(this)
                }
            }
            binding.secondaryIcon.imageTintList = colorTheme.actionableComponentStateList
            binding.secondaryIcon.visibility = View.VISIBLE
        } else {
            binding.secondaryIcon.visibility = View.GONE
        }

        // The swatches preview the item's own theme, not the active one
        listOf(
            binding.color0,
            binding.color1,
            binding.color2,
            binding.color3,
            binding.color4,
            binding.color5,
            binding.color6,
            binding.color7,
            binding.color8,
            binding.color9,
            binding.color10,
            binding.color11,
            binding.color12,
            binding.color13,
            binding.color14,
            binding.color15,
            binding.color16,
            binding.color17,
            binding.color18
        ).forEachIndexed { i, view ->
            val color = listOf(
                this.colorTheme.accent,
                this.colorTheme.background,

                this.colorTheme.componentBackground,
                this.colorTheme.actionableComponent,
                this.colorTheme.insightComponent,
                this.colorTheme.divider,

                this.colorTheme.actionBarAccent,
                this.colorTheme.actionBarBackground,
                this.colorTheme.actionBarTitle,
                this.colorTheme.actionBarIcon,
                this.colorTheme.actionBarTabText,
                this.colorTheme.actionBarDivider,

                this.colorTheme.commentBackground,
                this.colorTheme.commentText,
                this.colorTheme.commentQuote,
                this.colorTheme.commentLink,
                this.colorTheme.commentReference,
                this.colorTheme.commentTeaserHidden,
                this.colorTheme.commentTeaserShown
            )[i]
            // The view list and the color list are matched by index, so swatch i takes the i-th
            // color: color0 gets accent and color18 gets commentTeaserShown. Both lists hold 19
            // entries, and a new swatch view with no color at the same index would throw
            // IndexOutOfBoundsException. The safe call skips any swatch the binding gives as null.
            view?.setBackgroundColor(color)
        }


        binding.divider.setDividerColor(colorTheme.divider)
    }

    override fun getListItemLayoutId() = R.layout.list_item_color_theme_preview
}
