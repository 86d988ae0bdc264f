package com.quamerel.fei.common.helpers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * The app's JSON classes are read and written by hand-written adapters named after the class, in
 * its package (HistoryEntry -> HistoryEntryJsonAdapter), each built from a Moshi. This factory
 * finds that adapter by name, the rule Moshi itself applies to generated adapters, so every
 * moshi.adapter(X::class.java) of an app class gets its hand-written adapter and never Moshi's
 * reflection, which refuses Kotlin classes. Enums such as Source are left to Moshi's built-in
 * enum adapter, which writes the constant's name.
 */
private object HandWrittenJsonAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (annotations.isNotEmpty()) return null
        val rawType = Types.getRawType(type)
        if (rawType.isEnum || !rawType.name.startsWith("com.quamerel.")) return null

        val adapterClass = try {
            Class.forName(rawType.name + "JsonAdapter", true, rawType.classLoader)
        } catch (e: ClassNotFoundException) {
            return null
        }
        // The hand-written adapters refuse null values, so null is handled around them.
        return (adapterClass.getDeclaredConstructor(Moshi::class.java).newInstance(moshi) as JsonAdapter<*>)
            .nullSafe()
    }
}

val moshi: Moshi = Moshi.Builder()
    .add(HandWrittenJsonAdapterFactory)
    .build()
