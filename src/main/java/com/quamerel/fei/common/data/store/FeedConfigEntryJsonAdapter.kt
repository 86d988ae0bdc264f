/*
 * Converts a FeedConfigEntry to and from a JSON object with one key for each of its 19 properties.
 * The constructor looks up one Moshi adapter per value type, and fromJson and toJson share these
 * adapters. fromJson reads keys in any order into local variables and records in a bit mask which
 * of the six defaulted properties were present. If all six are present it calls the constructor
 * directly. Otherwise it calls the synthetic defaults constructor by reflection and caches that
 * constructor for later calls. toJson always writes all 19 keys in one fixed order.
 */
package com.quamerel.fei.common.data.store

import com.quamerel.fei.common.helpers.Source
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FeedConfigEntryJsonAdapter(moshi: Moshi) : JsonAdapter<FeedConfigEntry>() {
    /**
     * selectName returns the position of a key in this list, so the order here must match the
     * numbered branches in fromJson; a key that is not listed gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("boardId", "source",
            "feedOrder", "shouldReverseFeedOrder", "feedView", "feedPortraitColumnCount",
            "feedLandscapeColumnCount", "feedPortraitAlbumColumnCount",
            "feedLandscapeAlbumColumnCount", "shouldCropAlbumThumbnailImage",
            "showFiledTypeInAlbumView", "albumThumbnailImageAspectRatio",
            "shouldLimitLineCountForCatalogCard", "catalogCardMaxLineCount",
            "shouldLimitLineCountForListCard", "listCardMaxLineCount",
            "shouldLimitLineCountForEnlargedCard", "enlargedCardMaxLineCount",
            "shouldShowCardHeader")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "boardId")

    private val sourceAdapter: JsonAdapter<Source> = moshi.adapter(Source::class.java,
            emptySet(), "source")

    private val feedOrderAdapter: JsonAdapter<FeedOrder> = moshi.adapter(FeedOrder::class.java,
            emptySet(), "feedOrder")

    /**
     * One Boolean adapter serves every Boolean property and one Int adapter serves every Int
     * property; the field name passed here only labels the lookup.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "shouldReverseFeedOrder")

    private val feedViewAdapter: JsonAdapter<FeedView> = moshi.adapter(FeedView::class.java, emptySet(), "feedView")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "feedPortraitColumnCount")

    @Volatile
    private var constructorRef: Constructor<FeedConfigEntry>? = null

    /**
     * Produces "GeneratedJsonAdapter(FeedConfigEntry)"; 37 is only the builder's initial capacity.
     */
    override fun toString(): String {
        return StringBuilder(37).apply {
            append("GeneratedJsonAdapter(").append("FeedConfigEntry").append(')')
        }.toString()
    }

    /**
     * A JSON null for any key throws unexpectedNull. A required key that never appears throws
     * missingProperty once the object has been read. If a key appears twice, the last value wins.
     */
    override fun fromJson(reader: JsonReader): FeedConfigEntry {
        var boardId: String? = null
        var source: Source? = null
        var feedOrder: FeedOrder? = null
        var shouldReverseFeedOrder: Boolean? = null
        var feedView: FeedView? = null
        var feedPortraitColumnCount: Int? = null
        var feedLandscapeColumnCount: Int? = null
        // These six properties have constructor defaults, so they start as plain 0 or false
        // instead of null; if a key is absent, its mask bit stays set and the constructor's
        // default replaces the value passed in.
        var feedPortraitAlbumColumnCount = 0
        var feedLandscapeAlbumColumnCount = 0
        var shouldCropAlbumThumbnailImage = false
        var showFiledTypeInAlbumView = false
        var albumThumbnailImageAspectRatio = 0
        var shouldLimitLineCountForCatalogCard: Boolean? = null
        var catalogCardMaxLineCount: Int? = null
        var shouldLimitLineCountForListCard: Boolean? = null
        var listCardMaxLineCount: Int? = null
        var shouldLimitLineCountForEnlargedCard: Boolean? = null
        var enlargedCardMaxLineCount: Int? = null
        var shouldShowCardHeader = false
        // Every bit starts set; reading a defaulted property clears the bit at its parameter
        // position (7 to 11 and 18), and a bit that is still set tells the synthetic constructor
        // to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // The name and value of an unknown key are both skipped, so extra JSON fields
                    // are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                // Required properties stay null until they are read, and the null is checked only
                // when the object is built.
                0 -> boardId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("boardId", "boardId", reader)
                1 -> source = sourceAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("source", "source", reader)
                2 -> feedOrder = feedOrderAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("feedOrder", "feedOrder", reader)
                3 -> shouldReverseFeedOrder = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("shouldReverseFeedOrder", "shouldReverseFeedOrder", reader)
                4 -> feedView = feedViewAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("feedView", "feedView", reader)
                5 -> feedPortraitColumnCount = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("feedPortraitColumnCount", "feedPortraitColumnCount", reader)
                6 -> feedLandscapeColumnCount = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("feedLandscapeColumnCount", "feedLandscapeColumnCount", reader)
                7 -> {
                    feedPortraitAlbumColumnCount = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("feedPortraitAlbumColumnCount", "feedPortraitAlbumColumnCount", reader)
                    // 0xFFFFFF7F clears only bit 7, the bit for parameter 7; the other defaulted
                    // branches clear bits 8 to 11 in the same way.
                    mask0 = mask0 and 0xFFFFFF7F.toInt()
                }
                8 -> {
                    feedLandscapeAlbumColumnCount = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("feedLandscapeAlbumColumnCount", "feedLandscapeAlbumColumnCount", reader)
                    mask0 = mask0 and 0xFFFFFEFF.toInt()
                }
                9 -> {
                    shouldCropAlbumThumbnailImage = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("shouldCropAlbumThumbnailImage", "shouldCropAlbumThumbnailImage", reader)
                    mask0 = mask0 and 0xFFFFFDFF.toInt()
                }
                10 -> {
                    showFiledTypeInAlbumView = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("showFiledTypeInAlbumView", "showFiledTypeInAlbumView", reader)
                    mask0 = mask0 and 0xFFFFFBFF.toInt()
                }
                11 -> {
                    albumThumbnailImageAspectRatio = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("albumThumbnailImageAspectRatio",
                                    "albumThumbnailImageAspectRatio", reader)
                    mask0 = mask0 and 0xFFFFF7FF.toInt()
                }
                12 -> shouldLimitLineCountForCatalogCard = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("shouldLimitLineCountForCatalogCard",
                                "shouldLimitLineCountForCatalogCard", reader)
                13 -> catalogCardMaxLineCount = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("catalogCardMaxLineCount", "catalogCardMaxLineCount", reader)
                14 -> shouldLimitLineCountForListCard = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("shouldLimitLineCountForListCard",
                                "shouldLimitLineCountForListCard", reader)
                15 -> listCardMaxLineCount = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("listCardMaxLineCount", "listCardMaxLineCount", reader)
                16 -> shouldLimitLineCountForEnlargedCard = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("shouldLimitLineCountForEnlargedCard",
                                "shouldLimitLineCountForEnlargedCard", reader)
                17 -> enlargedCardMaxLineCount = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("enlargedCardMaxLineCount", "enlargedCardMaxLineCount", reader)
                18 -> {
                    shouldShowCardHeader = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("shouldShowCardHeader", "shouldShowCardHeader", reader)
                    // Bit 18 marks shouldShowCardHeader, the last parameter.
                    mask0 = mask0 and 0xFFFBFFFF.toInt()
                }
            }
        }
        reader.endObject()
        // 0xFFFBF07F is -1 with bits 7 to 11 and bit 18 cleared, so it matches only when all six
        // defaulted keys were read. For example, if only feedPortraitAlbumColumnCount is missing,
        // bit 7 stays set, mask0 is 0xFFFBF0FF, and the else branch runs.
        if (mask0 == 0xFFFBF07F.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return FeedConfigEntry(
                    boardId = boardId ?: throw Util.missingProperty("boardId", "boardId", reader),
                    source = source ?: throw Util.missingProperty("source", "source", reader),
                    feedOrder = feedOrder ?: throw Util.missingProperty("feedOrder", "feedOrder",
                            reader),
                    shouldReverseFeedOrder = shouldReverseFeedOrder ?:
                    throw Util.missingProperty("shouldReverseFeedOrder", "shouldReverseFeedOrder", reader),
                    feedView = feedView ?: throw Util.missingProperty("feedView", "feedView", reader),
                    feedPortraitColumnCount = feedPortraitColumnCount ?:
                    throw Util.missingProperty("feedPortraitColumnCount", "feedPortraitColumnCount", reader),
                    feedLandscapeColumnCount = feedLandscapeColumnCount ?:
                    throw Util.missingProperty("feedLandscapeColumnCount", "feedLandscapeColumnCount", reader),
                    feedPortraitAlbumColumnCount = feedPortraitAlbumColumnCount,
                    feedLandscapeAlbumColumnCount = feedLandscapeAlbumColumnCount,
                    shouldCropAlbumThumbnailImage = shouldCropAlbumThumbnailImage,
                    showFiledTypeInAlbumView = showFiledTypeInAlbumView,
                    albumThumbnailImageAspectRatio = albumThumbnailImageAspectRatio,
                    shouldLimitLineCountForCatalogCard = shouldLimitLineCountForCatalogCard ?:
                    throw Util.missingProperty("shouldLimitLineCountForCatalogCard",
                            "shouldLimitLineCountForCatalogCard", reader),
                    catalogCardMaxLineCount = catalogCardMaxLineCount ?:
                    throw Util.missingProperty("catalogCardMaxLineCount", "catalogCardMaxLineCount", reader),
                    shouldLimitLineCountForListCard = shouldLimitLineCountForListCard ?:
                    throw Util.missingProperty("shouldLimitLineCountForListCard", "shouldLimitLineCountForListCard", reader),
                    listCardMaxLineCount = listCardMaxLineCount ?:
                    throw Util.missingProperty("listCardMaxLineCount", "listCardMaxLineCount", reader),
                    shouldLimitLineCountForEnlargedCard = shouldLimitLineCountForEnlargedCard ?:
                    throw Util.missingProperty("shouldLimitLineCountForEnlargedCard",
                            "shouldLimitLineCountForEnlargedCard", reader),
                    enlargedCardMaxLineCount = enlargedCardMaxLineCount ?:
                    throw Util.missingProperty("enlargedCardMaxLineCount",
                            "enlargedCardMaxLineCount", reader),
                    shouldShowCardHeader = shouldShowCardHeader
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<FeedConfigEntry> = constructorRef ?: FeedConfigEntry::class.java.getDeclaredConstructor(String::class.java,
                    Source::class.java, FeedOrder::class.java, Boolean::class.javaPrimitiveType,
                    FeedView::class.java, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // The constructor takes the 19 properties in declaration order, then the Int mask,
            // then the marker type, which is passed as null. Changing the properties of
            // FeedConfigEntry requires changing this parameter list, the argument list and the
            // mask constants together.
            return localConstructor.newInstance(
                    boardId ?: throw Util.missingProperty("boardId", "boardId", reader),
                    source ?: throw Util.missingProperty("source", "source", reader),
                    feedOrder ?: throw Util.missingProperty("feedOrder", "feedOrder", reader),
                    shouldReverseFeedOrder ?: throw Util.missingProperty("shouldReverseFeedOrder", "shouldReverseFeedOrder", reader),
                    feedView ?: throw Util.missingProperty("feedView", "feedView", reader),
                    feedPortraitColumnCount ?: throw Util.missingProperty("feedPortraitColumnCount", "feedPortraitColumnCount", reader),
                    feedLandscapeColumnCount ?: throw Util.missingProperty("feedLandscapeColumnCount", "feedLandscapeColumnCount", reader),
                    feedPortraitAlbumColumnCount,
                    feedLandscapeAlbumColumnCount,
                    shouldCropAlbumThumbnailImage,
                    showFiledTypeInAlbumView,
                    albumThumbnailImageAspectRatio,
                    shouldLimitLineCountForCatalogCard ?: throw Util.missingProperty("shouldLimitLineCountForCatalogCard", "shouldLimitLineCountForCatalogCard", reader),
                    catalogCardMaxLineCount ?: throw Util.missingProperty("catalogCardMaxLineCount", "catalogCardMaxLineCount", reader),
                    shouldLimitLineCountForListCard ?: throw Util.missingProperty("shouldLimitLineCountForListCard", "shouldLimitLineCountForListCard", reader),
                    listCardMaxLineCount ?: throw Util.missingProperty("listCardMaxLineCount", "listCardMaxLineCount", reader),
                    shouldLimitLineCountForEnlargedCard ?: throw Util.missingProperty("shouldLimitLineCountForEnlargedCard", "shouldLimitLineCountForEnlargedCard", reader),
                    enlargedCardMaxLineCount ?: throw Util.missingProperty("enlargedCardMaxLineCount", "enlargedCardMaxLineCount", reader),
                    shouldShowCardHeader,
                    mask0,
                    null
            )
        }
    }

    /**
     * Defaulted properties are written as well, so the output always contains every key that
     * fromJson accepts.
     */
    override fun toJson(writer: JsonWriter, value_: FeedConfigEntry?) {
        if (value_ == null) {
            // A null value throws here instead of writing a JSON null; callers that need nulls
            // must use the nullSafe() wrapper.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The keys are written in the same order as the options list, which keeps the output
        // stable across calls.
        writer.beginObject()
        writer.name("boardId")
        stringAdapter.toJson(writer, value_.boardId)
        writer.name("source")
        sourceAdapter.toJson(writer, value_.source)
        writer.name("feedOrder")
        feedOrderAdapter.toJson(writer, value_.feedOrder)
        writer.name("shouldReverseFeedOrder")
        booleanAdapter.toJson(writer, value_.shouldReverseFeedOrder)
        writer.name("feedView")
        feedViewAdapter.toJson(writer, value_.feedView)
        writer.name("feedPortraitColumnCount")
        intAdapter.toJson(writer, value_.feedPortraitColumnCount)
        writer.name("feedLandscapeColumnCount")
        intAdapter.toJson(writer, value_.feedLandscapeColumnCount)
        writer.name("feedPortraitAlbumColumnCount")
        intAdapter.toJson(writer, value_.feedPortraitAlbumColumnCount)
        writer.name("feedLandscapeAlbumColumnCount")
        intAdapter.toJson(writer, value_.feedLandscapeAlbumColumnCount)
        writer.name("shouldCropAlbumThumbnailImage")
        booleanAdapter.toJson(writer, value_.shouldCropAlbumThumbnailImage)
        writer.name("showFiledTypeInAlbumView")
        booleanAdapter.toJson(writer, value_.showFiledTypeInAlbumView)
        writer.name("albumThumbnailImageAspectRatio")
        intAdapter.toJson(writer, value_.albumThumbnailImageAspectRatio)
        writer.name("shouldLimitLineCountForCatalogCard")
        booleanAdapter.toJson(writer, value_.shouldLimitLineCountForCatalogCard)
        writer.name("catalogCardMaxLineCount")
        intAdapter.toJson(writer, value_.catalogCardMaxLineCount)
        writer.name("shouldLimitLineCountForListCard")
        booleanAdapter.toJson(writer, value_.shouldLimitLineCountForListCard)
        writer.name("listCardMaxLineCount")
        intAdapter.toJson(writer, value_.listCardMaxLineCount)
        writer.name("shouldLimitLineCountForEnlargedCard")
        booleanAdapter.toJson(writer, value_.shouldLimitLineCountForEnlargedCard)
        writer.name("enlargedCardMaxLineCount")
        intAdapter.toJson(writer, value_.enlargedCardMaxLineCount)
        writer.name("shouldShowCardHeader")
        booleanAdapter.toJson(writer, value_.shouldShowCardHeader)
        writer.endObject()
    }
}
