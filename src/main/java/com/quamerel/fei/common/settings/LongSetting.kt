/*
 * Keeps a Long as its decimal string; a missing or unparsable value reads as the default.
 */
package com.quamerel.fei.common.settings

import android.content.Context

class LongSetting(
    private val propertyKey: String,
    private val defaultValue: Long
) {
    fun getValue(context: Context): Long {
        // For example, "3600000" gives 3600000, while "1.5" gives the default.
        return getStoredString(context, propertyKey)?.toLongOrNull() ?: defaultValue
    }

    fun setValue(context: Context, value: Long) {
        putStoredString(context, propertyKey, value.toString())
    }
}
