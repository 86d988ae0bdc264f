package com.quamerel.fei.common.records

import org.json.JSONObject

/**
 * A value that the settings keep as JSON. data() holds its whole state, and each record class has
 * a constructor taking that JSON back (Board(data = …), Filter(data = …)).
 */
interface Record {
    fun data(): JSONObject
}
