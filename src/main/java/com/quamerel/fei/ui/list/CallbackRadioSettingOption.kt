/*
 * Pairs a radio option's label with the action run when it is chosen.
 */
package com.quamerel.fei.ui.list

data class CallbackRadioSettingOption(
        val text: String,
        val onSelected: () -> Unit
)
