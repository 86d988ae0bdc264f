package com.quamerel.fei.ui.list

import com.quamerel.fei.common.settings.DefinedValue

/**
 * Label text paired with the setting value this option stores.
 */
data class EnumRadioSettingOption(
        val text: String,
        val value: DefinedValue
)
