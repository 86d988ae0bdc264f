package com.quamerel.fei.common.settings

import android.content.Context
import com.quamerel.fei.common.records.Record
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A setting that holds a list of records of any kind (boards, filters, usernames), stored as a JSON
 * array of their data(). Stored entries come back as plain records holding that data, which the
 * reader turns into its own kind (Board(data = it.data())); the default comes back as given.
 */
class RecordListSetting(
    private val propertyKey: String,
    private val defaultValue: List<Record>
) {
    fun getValue(context: Context): List<Record> {
        val stored = getStoredString(context, propertyKey) ?: return defaultValue
        return try {
            val array = JSONArray(stored)
            (0 until array.length()).map { StoredRecord(array.getJSONObject(it)) }
        } catch (e: JSONException) {
            defaultValue
        }
    }

    fun setValue(context: Context, value: List<Record>) {
        putStoredString(context, propertyKey, JSONArray(value.map { it.data() }).toString())
    }

    private class StoredRecord(private val data: JSONObject) : Record {
        override fun data(): JSONObject = data
    }
}
