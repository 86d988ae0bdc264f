package com.quamerel.fei.common.settings

import android.content.Context
import com.quamerel.fei.common.records.Record
import org.json.JSONException
import org.json.JSONObject

/**
 * A setting that holds one record, stored as its data() JSON. fromData rebuilds the record from
 * that JSON.
 */
class RecordSetting<T : Record>(
    private val propertyKey: String,
    private val defaultValue: T,
    private val fromData: (JSONObject) -> T
) {
    fun getValue(context: Context): T {
        val stored = getStoredString(context, propertyKey) ?: return defaultValue
        return try {
            fromData(JSONObject(stored))
        } catch (e: JSONException) {
            defaultValue
        }
    }

    fun setValue(context: Context, value: T) {
        putStoredString(context, propertyKey, value.data().toString())
    }
}
