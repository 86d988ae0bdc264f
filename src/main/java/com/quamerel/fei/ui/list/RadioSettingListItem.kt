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
import com.quamerel.fei.databinding.ListItemSettingsRadioBinding

/**
 * The constructor picks the mode. With an EnumSetting, clicks write the setting. With an index and
 * callback options, clicks run each option's callback. Formatting tells the modes apart by which
 * fields are null.
 */
class RadioSettingListItem : BaseListItem {
    /**
     * This list item displays text and a set of radio buttons with configurable options and callbacks.
     *
     * @param setting The setting whose value the radio buttons show and change.
     * @param options The options shown as the radio buttons.
     * @param onClickCallback The on-click callback to be executed upon
     * selection.
     * @param showBottomDivider Whether to separate this item from any
     * other following items.
     */
    constructor(
        setting: EnumSetting,
        options: List<EnumRadioSettingOption>,
        onClickCallback: ((DefinedValue) -> Unit)? = null,
        description: BetterTextBuilder,
        showBottomDivider: Boolean = true,
    ) : super() {
        this.setting = setting
        this.enumOptions = options
        this.onEnumClickCallback = onClickCallback
        // The callback-mode fields stay null here so formatListItem takes the EnumSetting branch.
        this.selectedOptionIndex = null
        this.callbackOptions = null

        this.description = description
        this.showBottomDivider = showBottomDivider
        this.disabled = false
    }

    /**
     * This list item displays text and a set of radio buttons with configurable options and callbacks.
     *
     * @param currentSelectionIndex The option index to check upon formatting the list item.
     * @param options The options shown as the radio buttons.
     * @param showBottomDivider Whether to separate this item from any
     * other following items.
     * @param disabled With true, the buttons show the selection but take no taps.
     */
    constructor(
        currentSelectionIndex: Int,
        options: List<CallbackRadioSettingOption>,
        description: BetterTextBuilder,
        showBottomDivider: Boolean = true,
        disabled: Boolean = false,
    ) : super() {
        this.setting = null
        this.enumOptions = null
        this.onEnumClickCallback = null
        // This is a var because a click updates it, so a later rebind checks the last clicked
        // option rather than the initial one.
        this.selectedOptionIndex = currentSelectionIndex
        this.callbackOptions = options

        this.description = description
        this.showBottomDivider = showBottomDivider
        this.disabled = disabled
    }

    /** See above. */
    private val setting: EnumSetting?
    private val enumOptions: List<EnumRadioSettingOption>?
    private val onEnumClickCallback: ((DefinedValue) -> Unit)?

    /** See above. */
    private var selectedOptionIndex: Int?
    private val callbackOptions: List<CallbackRadioSettingOption>?

    /** Shared parameters. */
    private val description: BetterTextBuilder
    private val showBottomDivider: Boolean
    private val disabled: Boolean

    override fun formatListItem(activity: BaseActivity, view: View, position: Int) {
        val binding = ListItemSettingsRadioBinding.bind(view)
        val colorTheme = getColorTheme()
        val checkedColor = getCheckedColor(colorTheme.accent, colorTheme.actionableComponent)
        val title = binding.title
        // Only seven buttons exist, so options past the seventh are never shown.
        val radioButtons = listOf(
            binding.radioButton0,
            binding.radioButton1,
            binding.radioButton2,
            binding.radioButton3,
            binding.radioButton4,
            binding.radioButton5,
            binding.radioButton6,
        )

        // Sets up the background and the description title.
        binding.root.setBackgroundColor(colorTheme.componentBackground)
        title.text = description.build()
        title.setTextColor(colorTheme.insightComponent)

        // EnumSetting radio items.
        if (safeLet(setting, enumOptions) { setting, options ->
            // NOTE: this does NOT gracefully handle a setting value that is not defined in the options.
            val selectedOption = setting.getValue(activity)

            // The callback branch below runs only when this EnumSetting block yields null.
            radioButtons.forEachIndexed { i, radioButton ->
                if (i < options.size) {
                    radioButton.text = options[i].text
                    radioButton.setOnClickListener {
                        // The setting is stored before the callback runs, so the callback sees the
                        // new value when it reads the setting.
                        setting.setValue(activity, options[i].value)
                        onEnumClickCallback?.invoke(options[i].value)
                    }

                    // Buttons are only ever checked here, never unchecked.
                    if (selectedOption == options[i].value) {
                        radioButton.isChecked = true
                    }

                    radioButton.setTextColor(colorTheme.actionableComponent)
                    radioButton.buttonTintList = checkedColor
                    radioButton.visibility = View.VISIBLE
                } else {
                    // GONE rather than INVISIBLE, so unused buttons take no space. A recycled view
                    // may have shown them for an item with more options.
                    radioButton.visibility = View.GONE
                }
            }
        } == null) {
            // CallbackRadioSetting items.
            safeLet(selectedOptionIndex, callbackOptions) { initSelectedOptionIndex, options ->
                radioButtons.forEach { radioButton ->
                    radioButton.setOnClickListener(null)
                }

                radioButtons.forEachIndexed { optionIndex, radioButton ->
                    if (optionIndex < options.size) {
                        val option = options[optionIndex]
                        radioButton.text = option.text
                        radioButton.setOnClickListener {
                            // This records the click on the item, not just the view, so a rebind
                            // after recycling keeps the choice.
                            selectedOptionIndex = optionIndex
                            option.onSelected.invoke()
                        }

                        // initSelectedOptionIndex is the value of selectedOptionIndex when this
                        // bind started.
                        if (initSelectedOptionIndex == optionIndex) {
                            radioButton.isChecked = true
                        }

                        radioButton.setTextColor(colorTheme.actionableComponent)
                        radioButton.highlightColor = colorTheme.accent
                        radioButton.buttonTintList = checkedColor
                        radioButton.visibility = View.VISIBLE
                    } else {
                        radioButton.visibility = View.GONE
                    }
                }
            }
        }

        // Set on every bind, so a view recycled from a disabled item takes taps again.
        radioButtons.forEach { radioButton ->
            radioButton.isEnabled = !disabled
        }

        // The divider is reset on both paths because the view may be recycled from an item with
        // the opposite setting.
        if (showBottomDivider) {
            binding.divider.setDividerColor(colorTheme.divider)
            binding.divider.visibility = View.VISIBLE
        } else {
            binding.divider.visibility = View.GONE
        }
    }

    override fun getListItemLayoutId(): Int = R.layout.list_item_settings_radio
}
