/*
 * Converts FeedFilterEntry objects to and from JSON objects with Moshi, one key per constructor
 * property. The key list in options fixes the integer each name maps to, and both the when
 * branches in fromJson and its positional constructor call rely on that mapping. toJson writes the
 * same 19 keys back. Five delegate adapters, built once from the Moshi passed in, handle the value
 * types, and the string and boolean ones are shared across every field of that type. Any null
 * value or absent key fails the read, so JSON written by toJson always holds every key fromJson
 * requires.
 */
package com.quamerel.fei.common.data.store

import com.quamerel.fei.common.helpers.Source
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * All fields are set once in the constructor and only read afterwards, so calls share no per-call
 * state.
 */
class FeedFilterEntryJsonAdapter(moshi: Moshi) : JsonAdapter<FeedFilterEntry>() {
    /**
     * selectName returns the position of the matched key in this list, from 0 for createdTime to
     * 18 for pinToTop, or -1 for any other name. Adding a key means appending it here and adding
     * its branch in fromJson and its write in toJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("createdTime", "name",
            "isEnabled", "source", "feedFilterAction", "patternString", "regexString",
            "isAppliedToTitle", "isAppliedToComment", "isAppliedToFilename",
            "isAppliedToTripcode", "isAppliedToName", "isAppliedToFlagCode",
            "isAppliedToImageHash", "affectsThreadFeed", "affectsCommendFeed",
            "affectsArchiveFeed", "applicableBoards", "pinToTop")

    /**
     * Uses the primitive long type for a non-null Long property. The last argument is only a label
     * given to Moshi, and the same holds for the adapters below.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "createdTime")

    /**
     * Shared by name, patternString, regexString and applicableBoards, even though it is labelled
     * name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "name")

    /**
     * Shared by all twelve boolean keys.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "isEnabled")

    /**
     * Source and FeedFilterAction values go through whatever adapters the supplied Moshi instance
     * resolves for those types.
     */
    private val sourceAdapter: JsonAdapter<Source> = moshi.adapter(Source::class.java,
            emptySet(), "source")

    private val feedFilterActionAdapter: JsonAdapter<FeedFilterAction> = moshi.adapter(FeedFilterAction::class.java,
            emptySet(), "feedFilterAction")

    override fun toString(): String {
        // The capacity argument only presizes the builder, and the result is always
        // GeneratedJsonAdapter(FeedFilterEntry).
        return StringBuilder(37).append("GeneratedJsonAdapter(")
                .append("FeedFilterEntry").append(')').toString()
    }

    /**
     * Reads one JSON object and either returns a new FeedFilterEntry or throws, so it never
     * returns null despite the nullable return type. A JSON null or any non-object token fails at
     * beginObject.
     */
    override fun fromJson(reader: JsonReader): FeedFilterEntry? {
        // Each local stays null until its key is read, so null after the loop means the key was
        // absent. A key that appears twice keeps its last value.
        var createdTime: Long? = null
        var name: String? = null
        var isEnabled: Boolean? = null
        var source: Source? = null
        var feedFilterAction: FeedFilterAction? = null
        var patternString: String? = null
        var regexString: String? = null
        var isAppliedToTitle: Boolean? = null
        var isAppliedToComment: Boolean? = null
        var isAppliedToFilename: Boolean? = null
        var isAppliedToTripcode: Boolean? = null
        var isAppliedToName: Boolean? = null
        var isAppliedToFlagCode: Boolean? = null
        var isAppliedToImageHash: Boolean? = null
        var affectsThreadFeed: Boolean? = null
        var affectsCommendFeed: Boolean? = null
        var affectsArchiveFeed: Boolean? = null
        var applicableBoards: String? = null
        var pinToTop: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Branch numbers are positions in options, so reordering that list without renumbering
            // these branches would put values into the wrong locals.
            when (reader.selectName(this.options)) {
                // A JSON null for any known key fails at once with unexpectedNull naming that key,
                // rather than being treated as absent.
                0 -> createdTime = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdTime", "createdTime", reader)
                1 -> name = this.stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("name", "name", reader)
                2 -> isEnabled = this.booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("isEnabled", "isEnabled", reader)
                3 -> source = this.sourceAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("source", "source", reader)
                4 -> feedFilterAction = this.feedFilterActionAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("feedFilterAction", "feedFilterAction", reader)
                5 -> patternString = this.stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("patternString", "patternString", reader)
                6 -> regexString = this.stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("regexString", "regexString", reader)
                7 -> isAppliedToTitle = this.booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("isAppliedToTitle", "isAppliedToTitle", reader)
                8 -> isAppliedToComment = this.booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("isAppliedToComment", "isAppliedToComment", reader)
                9 -> isAppliedToFilename = this.booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("isAppliedToFilename", "isAppliedToFilename", reader)
                10 -> isAppliedToTripcode = this.booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("isAppliedToTripcode", "isAppliedToTripcode", reader)
                11 -> isAppliedToName = this.booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("isAppliedToName", "isAppliedToName", reader)
                12 -> isAppliedToFlagCode = this.booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("isAppliedToFlagCode", "isAppliedToFlagCode", reader)
                13 -> isAppliedToImageHash = this.booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("isAppliedToImageHash", "isAppliedToImageHash", reader)
                14 -> affectsThreadFeed = this.booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("affectsThreadFeed", "affectsThreadFeed", reader)
                15 -> affectsCommendFeed = this.booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("affectsCommendFeed", "affectsCommendFeed", reader)
                16 -> affectsArchiveFeed = this.booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("affectsArchiveFeed", "affectsArchiveFeed", reader)
                17 -> applicableBoards = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("applicableBoards", "applicableBoards", reader)
                18 -> pinToTop = this.booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("pinToTop", "pinToTop", reader)
                -1 -> {
                    // Unknown keys are skipped name and value together, so extra fields in the
                    // input are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace before any missing-key check, which leaves the reader
        // positioned after this object.
        reader.endObject()
        // Arguments are positional, so they must follow FeedFilterEntry's constructor order.
        // Missing keys are checked left to right, so the first absent one in this order is
        // reported. For example, an object holding only createdTime and name fails on isEnabled.
        return FeedFilterEntry((createdTime ?: throw Util.missingProperty("createdTime", "createdTime", reader)),
                (name ?: throw Util.missingProperty("name", "name", reader)),
                (isEnabled ?: throw Util.missingProperty("isEnabled", "isEnabled", reader)),
                (source ?: throw Util.missingProperty("source", "source", reader)),
                (feedFilterAction ?: throw Util.missingProperty("feedFilterAction", "feedFilterAction", reader)),
                (patternString ?: throw Util.missingProperty("patternString", "patternString", reader)),
                (regexString ?: throw Util.missingProperty("regexString", "regexString", reader)),
                (isAppliedToTitle ?: throw Util.missingProperty("isAppliedToTitle", "isAppliedToTitle", reader)),
                (isAppliedToComment ?: throw Util.missingProperty("isAppliedToComment", "isAppliedToComment", reader)),
                (isAppliedToFilename ?: throw Util.missingProperty("isAppliedToFilename", "isAppliedToFilename", reader)),
                (isAppliedToTripcode ?: throw Util.missingProperty("isAppliedToTripcode", "isAppliedToTripcode", reader)),
                (isAppliedToName ?: throw Util.missingProperty("isAppliedToName", "isAppliedToName", reader)),
                (isAppliedToFlagCode ?: throw Util.missingProperty("isAppliedToFlagCode", "isAppliedToFlagCode", reader)),
                (isAppliedToImageHash ?: throw Util.missingProperty("isAppliedToImageHash", "isAppliedToImageHash", reader)),
                (affectsThreadFeed ?: throw Util.missingProperty("affectsThreadFeed", "affectsThreadFeed", reader)),
                (affectsCommendFeed ?: throw Util.missingProperty("affectsCommendFeed", "affectsCommendFeed", reader)),
                (affectsArchiveFeed ?: throw Util.missingProperty("affectsArchiveFeed", "affectsArchiveFeed", reader)),
                (applicableBoards ?: throw Util.missingProperty("applicableBoards", "applicableBoards", reader)),
                (pinToTop ?: throw Util.missingProperty("pinToTop", "pinToTop", reader)))
    }

    /**
     * Writes every property unconditionally, so the output always passes the missing-key checks in
     * fromJson.
     */
    override fun toJson(writer: JsonWriter, value_: FeedFilterEntry?) {
        // A null entry is rejected rather than written as JSON null, and callers that want null
        // output need the nullSafe wrapper the message names.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Key order here matches options but is not needed for reading, because selectName matches
        // keys by name rather than by their position in the stream.
        writer.name("createdTime")
        this.longAdapter.toJson(writer, value_.createdTime)
        writer.name("name")
        this.stringAdapter.toJson(writer, value_.name)
        writer.name("isEnabled")
        this.booleanAdapter.toJson(writer, value_.isEnabled)
        writer.name("source")
        this.sourceAdapter.toJson(writer, value_.source)
        writer.name("feedFilterAction")
        this.feedFilterActionAdapter.toJson(writer, value_.feedFilterAction)
        writer.name("patternString")
        this.stringAdapter.toJson(writer, value_.patternString)
        writer.name("regexString")
        this.stringAdapter.toJson(writer, value_.regexString)
        writer.name("isAppliedToTitle")
        this.booleanAdapter.toJson(writer, value_.isAppliedToTitle)
        writer.name("isAppliedToComment")
        this.booleanAdapter.toJson(writer, value_.isAppliedToComment)
        writer.name("isAppliedToFilename")
        this.booleanAdapter.toJson(writer, value_.isAppliedToFilename)
        writer.name("isAppliedToTripcode")
        this.booleanAdapter.toJson(writer, value_.isAppliedToTripcode)
        writer.name("isAppliedToName")
        this.booleanAdapter.toJson(writer, value_.isAppliedToName)
        writer.name("isAppliedToFlagCode")
        this.booleanAdapter.toJson(writer, value_.isAppliedToFlagCode)
        writer.name("isAppliedToImageHash")
        this.booleanAdapter.toJson(writer, value_.isAppliedToImageHash)
        writer.name("affectsThreadFeed")
        this.booleanAdapter.toJson(writer, value_.affectsThreadFeed)
        writer.name("affectsCommendFeed")
        this.booleanAdapter.toJson(writer, value_.affectsCommendFeed)
        writer.name("affectsArchiveFeed")
        this.booleanAdapter.toJson(writer, value_.affectsArchiveFeed)
        writer.name("applicableBoards")
        this.stringAdapter.toJson(writer, value_.applicableBoards)
        writer.name("pinToTop")
        this.booleanAdapter.toJson(writer, value_.pinToTop)
        writer.endObject()
    }
}
