package com.quamerel.fei.common.settings

import android.content.Context
import android.content.SharedPreferences

/**
 * All settings live in this one file, each under its propertyKey and stored as a string, so an
 * export of the whole file reads back the same way on import.
 */
fun getPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
}

/**
 * The stored string of a setting, or null when it is unset or not a string (e.g. written by an
 * import of another type).
 */
internal fun getStoredString(context: Context, propertyKey: String): String? {
    return try {
        getPreferences(context).getString(propertyKey, null)
    } catch (e: ClassCastException) {
        null
    }
}

internal fun putStoredString(context: Context, propertyKey: String, value: String) {
    getPreferences(context).edit().putString(propertyKey, value).apply()
}
