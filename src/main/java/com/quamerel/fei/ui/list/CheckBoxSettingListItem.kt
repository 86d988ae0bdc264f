/*
 * Binds a settings row whose CheckBox runs in one of two modes, and the constructor used decides
 * which. Enum mode writes one of two DefinedValues into an EnumSetting when the box is tapped.
 * Boolean mode keeps its own Boolean and reports each change to a callback. formatListItem may get
 * a recycled view on any bind, so it resets enablement and listeners before it applies state, then
 * styles the text, description and divider from the current color theme.
 */
package com.quamerel.fei.ui.list

import android.view.View
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.getCheckedColor
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.settings.DefinedValue
import com.quamerel.fei.common.settings.EnumSetting
import com.quamerel.fei.databinding.ListItemSettingsCheckBoxBinding

class CheckBoxSettingListItem : BaseListItem {
    /**
     * The first constructor sets only the enum-mode fields (setting, onValue, offValue,
     * onEnumClickCallback) to non-null values, and the second sets only booleanValue and
     * onBooleanClickCallback. formatListItem picks the mode from these nulls.
     */
    private var setting: EnumSetting?
    private var onValue: DefinedValue?
    private var offValue: DefinedValue?
    private var onEnumClickCallback: (() -> Unit)?
    private var booleanValue: Boolean?
    private var onBooleanClickCallback: ((Boolean) -> Unit)?
    private var text: BetterTextBuilder
    private var description: BetterTextBuilder?
    private var showBottomDivider: Boolean

    /**
     * In enum mode a checked box stores DefinedValue.ON and an unchecked one stores
     * DefinedValue.OFF by default, but the caller can pass any pair.
     */
    constructor(
            setting: EnumSetting,
            onValue: DefinedValue = DefinedValue.ON,
            offValue: DefinedValue = DefinedValue.OFF,
            text: BetterTextBuilder,
            description: BetterTextBuilder? = null,
            onClickCallback: (() -> Unit)? = null,
            showBottomDivider: Boolean = true
    ) {
        this.setting = setting
        this.onValue = onValue
        this.offValue = offValue
        this.onEnumClickCallback = onClickCallback
        this.booleanValue = null
        this.onBooleanClickCallback = null
        this.text = text
        this.description = description
        this.showBottomDivider = showBottomDivider
    }

    constructor(
            booleanValue: Boolean,
            text: BetterTextBuilder,
            description: BetterTextBuilder? = null,
            onClickCallback: (Boolean) -> Unit,
            showBottomDivider: Boolean = true
    ) {
        this.setting = null
        this.onValue = null
        this.offValue = null
        this.onEnumClickCallback = null
        this.booleanValue = booleanValue
        this.onBooleanClickCallback = onClickCallback
        this.text = text
        this.description = description
        this.showBottomDivider = showBottomDivider
    }

    override fun formatListItem(activity: BaseActivity, view: View, position: Int) {
        val binding = ListItemSettingsCheckBoxBinding.bind(view)
        val colorTheme = getColorTheme()
        binding.root.setBackgroundColor(colorTheme.componentBackground)
        binding.settingCheckBox.text = text.build()
        // A view recycled from a disabled SwitchSettingFeedItem takes taps again.
        binding.settingCheckBox.isEnabled = true

        // Returns null when this item is not backed by an enum setting
        val setupEnumSetting: () -> Unit? = {
            safeLet(setting, onValue, offValue) { setting, onValue, offValue ->
                binding.settingCheckBox.setOnCheckedChangeListener(null)
                // The box shows checked only when the stored value equals onValue, so offValue or
                // any other value shows unchecked. The checked-change listener is cleared first so
                // that a listener left by an earlier boolean-mode bind does not fire on this
                // assignment.
                binding.settingCheckBox.isChecked = setting.getValue(activity) == onValue
                // A click listener fires only on taps, not on the assignment above. By the time it
                // runs the CheckBox has already toggled, so isChecked holds the new state: a tap
                // that checks the box writes onValue, and one that unchecks it writes offValue.
                // The optional callback runs after the write.
                binding.settingCheckBox.setOnClickListener {
                    if (binding.settingCheckBox.isChecked) {
                        setting.setValue(activity, onValue)
                    } else {
                        setting.setValue(activity, offValue)
                    }
                    onEnumClickCallback?.invoke()
                }
            }
        }

        // The boolean branch runs only when the enum setup yields null. Boolean mode listens for
        // changes and clears both listeners first, for the same recycling reason as above.
        setupEnumSetting() ?: safeLet(booleanValue, onBooleanClickCallback) { checked, callback ->
            binding.settingCheckBox.setOnClickListener(null)
            binding.settingCheckBox.setOnCheckedChangeListener(null)
            binding.settingCheckBox.isChecked = checked
            binding.settingCheckBox.setOnCheckedChangeListener { _, isChecked ->
                booleanValue = isChecked
                callback.invoke(isChecked)
            }
        }

        binding.settingCheckBox.buttonTintList = getCheckedColor(colorTheme.accent, colorTheme.actionableComponent)
        binding.settingCheckBox.setTextColor(colorTheme.actionableComponent)

        // GONE lets the row shrink when there is no description, and it hides the description
        // again on a recycled view that showed one.
        if (description != null) {
            binding.description.text = description!!.build()
            binding.description.setTextColor(colorTheme.insightComponent)
            binding.description.visibility = View.VISIBLE
        } else {
            binding.description.visibility = View.GONE
        }

        if (showBottomDivider) {
            binding.divider.setDividerColor(colorTheme.divider)
            binding.divider.visibility = View.VISIBLE
        } else {
            binding.divider.visibility = View.GONE
        }
    }

    override fun getListItemLayoutId() = R.layout.list_item_settings_check_box
}
