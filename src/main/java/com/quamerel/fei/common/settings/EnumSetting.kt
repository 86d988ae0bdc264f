package com.quamerel.fei.common.settings

import android.content.Context

/**
 * A setting that holds one of options. A stored value that is not among them reads as the default.
 */
class EnumSetting(
    private val propertyKey: String,
    private val defaultValue: DefinedValue,
    private val options: Set<DefinedValue>
) {
    fun getValue(context: Context): DefinedValue {
        val stored = getStoredString(context, propertyKey)
        return options.firstOrNull { it.name == stored } ?: defaultValue
    }

    fun setValue(context: Context, value: DefinedValue) {
        putStoredString(context, propertyKey, value.name)
    }
}
