/*
 * Turns a PinnedThreadEntry into a JSON object with createdTime and isPinned and back, using
 * Moshi's long and boolean adapters for the two values. Reading collects each known field into a
 * local and skips any other name. It then builds the entry one of two ways: straight through the
 * constructor when isPinned was present, or through a cached reflective constructor that takes a
 * bitmask, so the class's own default fills isPinned when it was absent. createdTime must be
 * present on every read.
 */
package com.quamerel.fei.common.data.store

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class PinnedThreadEntryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PinnedThreadEntry>() {
    /**
     * The position in this list is what selectName returns, so 0 is createdTime and 1 is isPinned
     * in the when below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "createdTime",
        "isPinned"
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "createdTime")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "isPinned")

    override fun toString(): String = "GeneratedJsonAdapter(PinnedThreadEntry)"

    /**
     * Holds the bitmask constructor after its first reflective lookup, so later reads that lack
     * isPinned skip getDeclaredConstructor.
     */
    @Volatile
    private var constructorRef: Constructor<PinnedThreadEntry>? = null

    override fun fromJson(reader: JsonReader): PinnedThreadEntry {
        var createdTime: Long? = null
        var isPinned: Boolean? = false
        // Each set bit marks a parameter still to be defaulted: -1 sets them all, and reading
        // isPinned clears bit 1, so -1 and 0xfffffffd gives 0xfffffffd.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> createdTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdTime",
                    "createdTime", reader)
                1 -> {
                    isPinned = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isPinned",
                        "isPinned", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This is equal only when isPinned was read, so nothing needs a default. A missing
        // isPinned leaves mask0 at -1 and takes the else branch, where the false held in isPinned
        // is passed but the mask selects the class default instead.
        if (mask0 == 0xfffffffd.toInt()) {
            return PinnedThreadEntry(
                createdTime = createdTime ?: throw Util.missingProperty("createdTime", "createdTime",
                    reader),
                isPinned = isPinned!!
            )
        } else {
            val localConstructorRef = constructorRef ?:
                PinnedThreadEntry::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            return localConstructorRef.newInstance(
                createdTime ?: throw Util.missingProperty("createdTime", "createdTime", reader),
                isPinned,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PinnedThreadEntry?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("createdTime")
        longAdapter.toJson(writer, value_.createdTime)
        writer.name("isPinned")
        booleanAdapter.toJson(writer, value_.isPinned)
        writer.endObject()
    }
}
