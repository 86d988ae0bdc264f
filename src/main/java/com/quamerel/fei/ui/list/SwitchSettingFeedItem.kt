package com.quamerel.fei.ui.list

import android.view.View

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.settings.DefinedValue
import com.quamerel.fei.common.settings.EnumSetting
import com.quamerel.fei.databinding.ListItemSettingsCheckBoxBinding

/**
 * On/off row, bound either to an enum setting or to a plain value reported through a callback.
 * It is drawn by a [CheckBoxSettingListItem] in the same two modes, on list_item_settings_check_box.
 */
class SwitchSettingFeedItem : BaseListItem {
    private val item: CheckBoxSettingListItem
    private val disabled: Boolean

    /**
     * Bound to [setting]: on stores [onValue] (default ON), off stores [offValue] (default OFF).
     * [onChange] runs after each tap has been stored.
     */
    constructor(
        setting: EnumSetting,
        onValue: DefinedValue? = null,
        offValue: DefinedValue? = null,
        title: BetterTextBuilder,
        description: BetterTextBuilder? = null,
        onChange: (() -> Unit)? = null,
        showDivider: Boolean = true
    ) : super() {
        item = CheckBoxSettingListItem(
            setting,
            onValue ?: DefinedValue.ON,
            offValue ?: DefinedValue.OFF,
            title,
            description,
            onChange,
            showDivider
        )
        disabled = false
    }

    /**
     * Bound to a plain value; each change goes to [callback]. With [disabled], the row shows the
     * value but takes no taps.
     */
    constructor(
        currentValue: Boolean,
        title: BetterTextBuilder,
        description: BetterTextBuilder? = null,
        callback: (Boolean) -> Unit,
        showDivider: Boolean = true,
        disabled: Boolean = false
    ) : super() {
        item = CheckBoxSettingListItem(
            booleanValue = currentValue,
            text = title,
            description = description,
            onClickCallback = callback,
            showBottomDivider = showDivider
        )
        this.disabled = disabled
    }

    override fun getListItemLayoutId(): Int = item.getListItemLayoutId()

    override fun formatListItem(activity: BaseActivity, view: View, position: Int) {
        item.formatListItem(activity, view, position)
        ListItemSettingsCheckBoxBinding.bind(view).settingCheckBox.isEnabled = !disabled
    }
}
