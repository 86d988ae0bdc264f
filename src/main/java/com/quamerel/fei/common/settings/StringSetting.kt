package com.quamerel.fei.common.settings

import android.content.Context

class StringSetting(
    private val propertyKey: String,
    defaultValue: String
) {
    /**
     * The value read while nothing is stored; writing it back resets the setting.
     */
    val defaultString: String = defaultValue

    fun getValue(context: Context): String {
        return getStoredString(context, propertyKey) ?: defaultString
    }

    fun setValue(context: Context, value: String) {
        putStoredString(context, propertyKey, value)
    }
}
