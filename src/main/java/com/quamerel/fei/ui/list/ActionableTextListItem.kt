package com.quamerel.fei.ui.list

import android.text.TextUtils
import android.text.util.Linkify
import android.view.View

import androidx.appcompat.content.res.AppCompatResources

import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.widgets.EnLinkMovementMethod
import com.quamerel.fei.databinding.ListItemActionableTextBinding
import com.quamerel.fei.ui.list.shared.Icon

/**
 * Row with a tappable text, an optional description, two optional icons and a divider. Taps on an
 * icon without its own callback fall back to onClickCallback.
 */
class ActionableTextListItem(
        /** The text/actionText */
        var text: BetterTextBuilder,
        /** Additional text further describing the [text]. */
        var description: BetterTextBuilder? = null,
        /** The icon to the left of the [text]. */
        var icon: Icon? = null,
        /** Optional callback when the [icon] is clicked. Defaults to [onClickCallback]. */
        var onIconClickCallback: ((ActionableTextListItem) -> Unit)? = null,
        /** The icon to the far right of the item. */
        var secondaryIcon: Icon? = null,
        /** Optional callback when the [secondaryIcon] is clicked. Defaults to [onClickCallback]. */
        var onSecondaryIconClickCallback: ((ActionableTextListItem) -> Unit)? = null,
        /** The maximum number of lines to display for the [text]. */
        var textMaxLine: Int? = null,
        /** The maximum number of lines to display for the [description] (if set). */
        var descriptionMaxLine: Int? = null,
        /** Callback for when the item is clicked. */
        var onClickCallback: (ActionableTextListItem) -> Unit = {},
        /** If true, look for web and e-mail links in the [description]. */
        var enableAutoLink: Boolean = false,
        /** If true, show a bottom divider. */
        var showBottomDivider: Boolean = true,
        /** Marks a row whose click callback shows and hides its description; drawing is the same. */
        @Suppress("UNUSED_PARAMETER") isExpandable: Boolean = false
) : BaseListItem() {
    override fun getListItemLayoutId(): Int = R.layout.list_item_actionable_text

    /**
     * Each optional part sets both its shown and hidden state, so a view bound earlier for another
     * item does not keep stale icons, description or divider.
     */
    override fun formatListItem(activity: BaseActivity, view: View, position: Int) {
        val binding = ListItemActionableTextBinding.bind(view)

        val colorTheme = getColorTheme()
        val backgroundColor = colorTheme.componentBackground

        // customize appearance
        binding.root.setBackgroundColor(backgroundColor)

        binding.actionText.text = text.build()
        binding.actionText.setOnClickListener {
            onClickCallback(this)
        }
        textMaxLine?.let {
            binding.actionText.maxLines = it
            binding.actionText.ellipsize = TextUtils.TruncateAt.END
        } ?: run {
            binding.actionText.maxLines = Int.MAX_VALUE
            binding.actionText.ellipsize = null
        }
        binding.actionText.setTextColor(colorTheme.actionableComponent)
        binding.actionText.setBackgroundColor(backgroundColor)

        // Applied even when description is null, in which case the view is hidden below.
        descriptionMaxLine?.let {
            binding.description.maxLines = it
            binding.description.ellipsize = TextUtils.TruncateAt.END
        } ?: run {
            binding.description.maxLines = Int.MAX_VALUE
            binding.description.ellipsize = null
        }

        description?.let {
            // Cleared first so a view bound earlier keeps no links of another item.
            binding.description.autoLinkMask = 0
            binding.description.movementMethod = null

            if (it.hasActionable) {
                binding.description.movementMethod = EnLinkMovementMethod.getInstance()
            }

            // The mask must be set before the text is assigned, because TextView applies
            // auto-linking when its text is set. The movement method is what makes the links
            // respond to taps.
            if (enableAutoLink) {
                binding.description.autoLinkMask = Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES
                binding.description.setLinkTextColor(colorTheme.accent)
                binding.description.movementMethod = EnLinkMovementMethod.getInstance()
            }
            // Built after the mask and movement method are in place, so links are detected and
            // clickable.
            binding.description.text = it.build()
            binding.description.setTextColor(colorTheme.insightComponent)
            binding.description.visibility = View.VISIBLE
        } ?: run {
            binding.description.visibility = View.GONE
        }

        icon?.let {
            val iconDrawableResource = AppCompatResources.getDrawable(activity, it.id)
            it.color?.let { color ->
                iconDrawableResource?.setTint(color)
            }
            binding.icon.setImageDrawable(iconDrawableResource)
            binding.icon.setOnClickListener {
                // A null onIconClickCallback makes an icon tap act like a tap on the whole row.
                onIconClickCallback?.invoke(this) ?: run { onClickCallback(this) }
            }
            // An icon with its own colour keeps the tint set on its drawable.
            binding.icon.imageTintList = if (it.color != null) null else colorTheme.actionableComponentStateList
            binding.icon.visibility = View.VISIBLE
        } ?: run {
            binding.icon.visibility = View.GONE
        }

        secondaryIcon?.let {
            val iconDrawableResource = AppCompatResources.getDrawable(activity, it.id)
            it.color?.let { color ->
                iconDrawableResource?.setTint(color)
            }
            binding.secondaryIcon.setImageDrawable(iconDrawableResource)
            binding.secondaryIcon.setOnClickListener {
                // Same fallback as the left icon: a null onSecondaryIconClickCallback routes to
                // onClickCallback.
                onSecondaryIconClickCallback?.invoke(this) ?: run { onClickCallback(this) }
            }
            binding.secondaryIcon.imageTintList = if (it.color != null) null else colorTheme.actionableComponentStateList
            binding.secondaryIcon.visibility = View.VISIBLE
        } ?: run {
            binding.secondaryIcon.visibility = View.GONE
        }

        if (showBottomDivider) {
            // divider
            binding.divider.setDividerColor(colorTheme.divider)
            binding.divider.visibility = View.VISIBLE
        } else {
            binding.divider.visibility = View.GONE
        }

    }
}
