package com.quamerel.fei.common.records

import org.json.JSONObject

/**
 * A gallery filter as the settings keep it.
 */
class Filter(private val data: JSONObject) : Record {
    override fun data(): JSONObject = data
}
