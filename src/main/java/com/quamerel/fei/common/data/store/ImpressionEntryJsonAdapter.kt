/*
 * Converts an ImpressionEntry to and from a JSON object with four named fields. fromJson walks the
 * object's names, matches each against options to pick a branch, keeps what it read in local
 * variables, and builds the entry only after the object closes. toJson writes the four fields in a
 * fixed order. Both delegate adapters come from the Moshi handed to the constructor. The app's
 * Moshi factory finds this class by its name and wraps it with nullSafe.
 */
package com.quamerel.fei.common.data.store

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Nothing refers to this class directly; the Moshi factory finds it by name and calls this
 * one-argument constructor by reflection.
 */
@Suppress("unused")
class ImpressionEntryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ImpressionEntry>() {
    /**
     * Each index here is the matching branch number in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "createdTime",
        "lastInvokedReferencedCount",
        "lastInvokedCommentReplyCount",
        "lastInvokedImageReplyCount"
    )

    /**
     * Reads and writes createdTime as a primitive long, which cannot be null.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "createdTime")

    /**
     * Shared by the three counts, which may be null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "lastInvokedReferencedCount")

    /**
     * Text used when the adapter is printed, e.g. in logs or error messages.
     */
    override fun toString(): String = "GeneratedJsonAdapter(ImpressionEntry)"

    override fun fromJson(reader: JsonReader): ImpressionEntry {
        // All four start as null, so after the loop a createdTime that never appeared can be told
        // apart from one that was read.
        var createdTime: Long? = null
        var lastInvokedReferencedCount: Long? = null
        var lastInvokedCommentReplyCount: Long? = null
        var lastInvokedImageReplyCount: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the index of the name in options, or -1 for any name not listed;
            // e.g. "lastInvokedImageReplyCount" gives 3.
            when (reader.selectName(options)) {
                // An explicit JSON null is refused only for createdTime; the counts accept it.
                0 -> createdTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdTime",
                    "createdTime", reader)
                1 -> lastInvokedReferencedCount = nullableLongAdapter.fromJson(reader)
                2 -> lastInvokedCommentReplyCount = nullableLongAdapter.fromJson(reader)
                3 -> lastInvokedImageReplyCount = nullableLongAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its whole value are consumed, so the reader is positioned
                    // at the next name.
                    reader.skipValue()
                }
            }
        }
        // Closing the object before building the entry means a malformed tail fails before any
        // entry is returned.
        reader.endObject()
        // An absent count reads as null; an absent createdTime fails.
        return ImpressionEntry(
            createdTime = createdTime ?: throw Util.missingProperty("createdTime", "createdTime", reader),
            lastInvokedReferencedCount = lastInvokedReferencedCount,
            lastInvokedCommentReplyCount = lastInvokedCommentReplyCount,
            lastInvokedImageReplyCount = lastInvokedImageReplyCount
        )
    }

    override fun toJson(writer: JsonWriter, value_: ImpressionEntry?) {
        if (value_ == null) {
            // The factory wraps this adapter with nullSafe, so a null passed through
            // moshi.adapter(ImpressionEntry::class.java) is handled before reaching this line.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("createdTime")
        longAdapter.toJson(writer, value_.createdTime)
        writer.name("lastInvokedReferencedCount")
        nullableLongAdapter.toJson(writer, value_.lastInvokedReferencedCount)
        writer.name("lastInvokedCommentReplyCount")
        nullableLongAdapter.toJson(writer, value_.lastInvokedCommentReplyCount)
        writer.name("lastInvokedImageReplyCount")
        nullableLongAdapter.toJson(writer, value_.lastInvokedImageReplyCount)
        writer.endObject()
    }
}
