/*
 * Reads and writes TrackedThreadEntry as a flat JSON object of ten fields, handing each value to a
 * Moshi adapter chosen by its type. fromJson fills one local per field as names arrive and skips
 * names it does not know. It calls the constructor once the object closes, so field order in the
 * input does not matter and a repeated name keeps its last value. Non-null fields fail on a JSON
 * null or when absent, while the three nullable ones accept both. toJson emits every field in the
 * same order as the options list.
 */
package com.quamerel.fei.common.data.store

import com.quamerel.fei.common.helpers.Source
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class TrackedThreadEntryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackedThreadEntry>() {
    /**
     * The position in this list is the index selectName returns, so the when branches 0 through 9
     * depend on this exact order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "source",
        "needUpdate",
        "bookmarkedTime",
        "authoredTime",
        "deleteKey",
        "currentReplyCount",
        "lastViewedReplyCount",
        "currentCommentCount",
        "lastViewedCommentCount",
        "cardData"
    )

    private val sourceAdapter: JsonAdapter<Source> = moshi.adapter(Source::class.java,
        emptySet(), "source")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "needUpdate")

    /**
     * Shared by bookmarkedTime and authoredTime, whose JSON null is kept as null rather than
     * rejected.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "bookmarkedTime")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "deleteKey")

    /**
     * Shared by the four count fields, which must be present and non-null.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "currentReplyCount")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "cardData")

    override fun toString(): String = "GeneratedJsonAdapter(TrackedThreadEntry)"

    override fun fromJson(reader: JsonReader): TrackedThreadEntry {
        var source: Source? = null
        // Every local starts null, so after the loop null means the field was never seen, which
        // the constructor call turns into missingProperty for required fields.
        var needUpdate: Boolean? = null
        var bookmarkedTime: Long? = null
        var authoredTime: Long? = null
        var deleteKey: String? = null
        var currentReplyCount: Long? = null
        var lastViewedReplyCount: Long? = null
        var currentCommentCount: Long? = null
        var lastViewedCommentCount: Long? = null
        var cardData: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> source = sourceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source",
                    "source", reader)
                // An explicit JSON null for a required field throws unexpectedNull here, before
                // the missing check below could run.
                1 -> needUpdate = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("needUpdate",
                    "needUpdate", reader)
                // Nullable fields take null whether the JSON holds null or leaves the name out, so
                // the two cannot be told apart afterwards.
                2 -> bookmarkedTime = nullableLongAdapter.fromJson(reader)
                3 -> authoredTime = nullableLongAdapter.fromJson(reader)
                4 -> deleteKey = nullableStringAdapter.fromJson(reader)
                5 -> currentReplyCount = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currentReplyCount",
                    "currentReplyCount", reader)
                6 -> lastViewedReplyCount = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastViewedReplyCount",
                    "lastViewedReplyCount", reader)
                7 -> currentCommentCount = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currentCommentCount",
                    "currentCommentCount", reader)
                8 -> lastViewedCommentCount = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastViewedCommentCount",
                    "lastViewedCommentCount", reader)
                9 -> cardData = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cardData",
                    "cardData", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No field has a default here, so the constructor is called directly. The first absent
        // required field in argument order, from source through cardData, is the one reported.
        return TrackedThreadEntry(
            source = source ?: throw Util.missingProperty("source", "source", reader),
            needUpdate = needUpdate ?: throw Util.missingProperty("needUpdate", "needUpdate", reader),
            bookmarkedTime = bookmarkedTime,
            authoredTime = authoredTime,
            deleteKey = deleteKey,
            currentReplyCount = currentReplyCount ?: throw Util.missingProperty("currentReplyCount",
                "currentReplyCount", reader),
            lastViewedReplyCount = lastViewedReplyCount ?: throw Util.missingProperty("lastViewedReplyCount",
                "lastViewedReplyCount", reader),
            currentCommentCount = currentCommentCount ?: throw Util.missingProperty("currentCommentCount",
                "currentCommentCount", reader),
            lastViewedCommentCount = lastViewedCommentCount ?: throw Util.missingProperty("lastViewedCommentCount",
                "lastViewedCommentCount", reader),
            cardData = cardData ?: throw Util.missingProperty("cardData", "cardData", reader)
        )
    }

    /**
     * A null entry is refused outright; callers that may hold null need the nullSafe wrapper named
     * in the message.
     */
    override fun toJson(writer: JsonWriter, value_: TrackedThreadEntry?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("source")
        sourceAdapter.toJson(writer, value_.source)
        writer.name("needUpdate")
        booleanAdapter.toJson(writer, value_.needUpdate)
        writer.name("bookmarkedTime")
        nullableLongAdapter.toJson(writer, value_.bookmarkedTime)
        writer.name("authoredTime")
        nullableLongAdapter.toJson(writer, value_.authoredTime)
        writer.name("deleteKey")
        nullableStringAdapter.toJson(writer, value_.deleteKey)
        writer.name("currentReplyCount")
        longAdapter.toJson(writer, value_.currentReplyCount)
        writer.name("lastViewedReplyCount")
        longAdapter.toJson(writer, value_.lastViewedReplyCount)
        writer.name("currentCommentCount")
        longAdapter.toJson(writer, value_.currentCommentCount)
        writer.name("lastViewedCommentCount")
        longAdapter.toJson(writer, value_.lastViewedCommentCount)
        writer.name("cardData")
        stringAdapter.toJson(writer, value_.cardData)
        writer.endObject()
    }
}
