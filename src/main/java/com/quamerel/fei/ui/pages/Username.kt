package com.quamerel.fei.ui.pages

import com.quamerel.fei.common.records.Record
import org.json.JSONObject

private const val USERNAME = "username"

/**
 * A name used for posting, kept by the settings in the list of last used names.
 */
class Username(private val data: JSONObject) : Record {
    val username: String
        get() = data.optString(USERNAME, "")

    override fun data(): JSONObject = data
}

fun getUsernameRecord(username: String): Username {
    return Username(JSONObject().put(USERNAME, username))
}
