/*
 * Converts a DataSnapshotEntry to and from a JSON object of ten keyed maps, one per stored
 * category such as color themes, feed filters, settings and thread lists. Each field gets its own
 * Moshi map adapter, built once in the constructor from the Moshi instance passed in. fromJson and
 * toJson then only hand the reader or writer to those adapters under the matching key. The key
 * strings appear twice, in options for reading and as literal names in toJson, so both lists must
 * stay identical for a written snapshot to read back.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.common.data.store.AssetFilterEntry
import com.quamerel.fei.common.data.store.BlockedThreadEntry
import com.quamerel.fei.common.data.store.ColorThemePackageEntry
import com.quamerel.fei.common.data.store.FeedConfigEntry
import com.quamerel.fei.common.data.store.FeedFilterEntry
import com.quamerel.fei.common.data.store.HistoryEntry
import com.quamerel.fei.common.data.store.ImpressionEntry
import com.quamerel.fei.common.data.store.PinnedThreadEntry
import com.quamerel.fei.common.data.store.TrackedThreadEntry
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DataSnapshotEntryJsonAdapter(moshi: Moshi) : JsonAdapter<DataSnapshotEntry>() {
    /**
     * selectName returns a key's position in this list, so the order here is what the indices 0 to
     * 9 in fromJson match. Inserting or reordering a key without renumbering the when branches
     * would load data into the wrong field.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("colorThemes", "feedConfigs", "feedFilters", "settings",
            "blockedThreads", "pinnedThreads", "trackedThreads", "historyThreads",
            "threadImpressions", "directoryFilters")

    private val colorThemesAdapter: JsonAdapter<Map<String, ColorThemePackageEntry>> =
        moshi.adapter(Types.newParameterizedType(
            Map::class.java, String::class.java, ColorThemePackageEntry::class.java),
            emptySet(), "colorThemes")

    private val feedConfigsAdapter: JsonAdapter<Map<String, FeedConfigEntry>> =
        moshi.adapter(Types.newParameterizedType(
            Map::class.java, String::class.java, FeedConfigEntry::class.java),
            emptySet(), "feedConfigs")

    private val feedFiltersAdapter: JsonAdapter<Map<String, FeedFilterEntry>> =
        moshi.adapter(Types.newParameterizedType(
            Map::class.java, String::class.java, FeedFilterEntry::class.java),
            emptySet(), "feedFilters")

    /**
     * Values are typed Any, so Moshi's built-in object adapter reads them as plain JSON types.
     * Numbers come back as Double, so a stored 5 returns as 5.0 and callers must convert it.
     */
    private val settingsAdapter: JsonAdapter<Map<String, Any?>> =
        moshi.adapter(Types.newParameterizedType(
            Map::class.java, String::class.java, Any::class.java),
            emptySet(), "settings")

    private val blockedThreadsAdapter: JsonAdapter<Map<String, BlockedThreadEntry>> =
        moshi.adapter(Types.newParameterizedType(
            Map::class.java, String::class.java, BlockedThreadEntry::class.java),
            emptySet(), "blockedThreads")

    private val pinnedThreadsAdapter: JsonAdapter<Map<String, PinnedThreadEntry>> =
        moshi.adapter(Types.newParameterizedType(
            Map::class.java, String::class.java, PinnedThreadEntry::class.java),
            emptySet(), "pinnedThreads")

    private val trackedThreadsAdapter: JsonAdapter<Map<String, TrackedThreadEntry>> =
        moshi.adapter(Types.newParameterizedType(
            Map::class.java, String::class.java, TrackedThreadEntry::class.java),
            emptySet(), "trackedThreads")

    private val historyThreadsAdapter: JsonAdapter<Map<String, HistoryEntry>> =
        moshi.adapter(Types.newParameterizedType(
            Map::class.java, String::class.java, HistoryEntry::class.java),
            emptySet(), "historyThreads")

    private val threadImpressionsAdapter: JsonAdapter<Map<String, ImpressionEntry>> =
        moshi.adapter(Types.newParameterizedType(
            Map::class.java, String::class.java, ImpressionEntry::class.java),
            emptySet(), "threadImpressions")

    private val directoryFiltersAdapter: JsonAdapter<Map<String, AssetFilterEntry>> =
        moshi.adapter(Types.newParameterizedType(
            Map::class.java, String::class.java, AssetFilterEntry::class.java),
            emptySet(), "directoryFilters")

    override fun toString(): String {
        // The capacity 39 is the exact length of the label, so the builder never has to grow.
        return buildString(39) { append("GeneratedJsonAdapter(DataSnapshotEntry)") }
    }

    /**
     * Expects a JSON object and throws from beginObject on anything else, including a top-level
     * null; as written it never returns null.
     */
    override fun fromJson(reader: JsonReader): DataSnapshotEntry? {
        // Every field starts null and stays null if its key is absent, so a snapshot missing a
        // category gets null for it rather than an empty map.
        var colorThemes: Map<String, ColorThemePackageEntry>? = null
        var feedConfigs: Map<String, FeedConfigEntry>? = null
        var feedFilters: Map<String, FeedFilterEntry>? = null
        var settings: Map<String, Any?>? = null
        var blockedThreads: Map<String, BlockedThreadEntry>? = null
        var pinnedThreads: Map<String, PinnedThreadEntry>? = null
        var trackedThreads: Map<String, TrackedThreadEntry>? = null
        var historyThreads: Map<String, HistoryEntry>? = null
        var threadImpressions: Map<String, ImpressionEntry>? = null
        var directoryFilters: Map<String, AssetFilterEntry>? = null

        reader.beginObject()
        // If a key appears twice, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> colorThemes = colorThemesAdapter.fromJson(reader)
                1 -> feedConfigs = feedConfigsAdapter.fromJson(reader)
                2 -> feedFilters = feedFiltersAdapter.fromJson(reader)
                3 -> settings = settingsAdapter.fromJson(reader)
                4 -> blockedThreads = blockedThreadsAdapter.fromJson(reader)
                5 -> pinnedThreads = pinnedThreadsAdapter.fromJson(reader)
                6 -> trackedThreads = trackedThreadsAdapter.fromJson(reader)
                7 -> historyThreads = historyThreadsAdapter.fromJson(reader)
                8 -> threadImpressions = threadImpressionsAdapter.fromJson(reader)
                9 -> directoryFilters = directoryFiltersAdapter.fromJson(reader)
                -1 -> {
                    // An unknown key makes selectName return -1 without consuming the name, so
                    // both the name and its value are skipped. For
                    // {"settings":{"a":1},"foo":true}, settings is taken by branch 3 and foo is
                    // dropped here.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All ten values are passed whether or not they were read, so the entry's parameters must
        // accept null.
        return DataSnapshotEntry(colorThemes, feedConfigs, feedFilters, settings,
            blockedThreads, pinnedThreads, trackedThreads, historyThreads,
            threadImpressions, directoryFilters)
    }

    override fun toJson(writer: JsonWriter, value: DataSnapshotEntry?) {
        // A null snapshot is refused here; callers that may hold null need the adapter's
        // nullSafe() wrapper.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All ten keys are written in the same fixed order on every call. A null map is emitted as
        // null or dropped along with its name, depending on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("colorThemes")
        colorThemesAdapter.toJson(writer, value.colorThemes)
        writer.name("feedConfigs")
        feedConfigsAdapter.toJson(writer, value.feedConfigs)
        writer.name("feedFilters")
        feedFiltersAdapter.toJson(writer, value.feedFilters)
        writer.name("settings")
        settingsAdapter.toJson(writer, value.settings)
        writer.name("blockedThreads")
        blockedThreadsAdapter.toJson(writer, value.blockedThreads)
        writer.name("pinnedThreads")
        pinnedThreadsAdapter.toJson(writer, value.pinnedThreads)
        writer.name("trackedThreads")
        trackedThreadsAdapter.toJson(writer, value.trackedThreads)
        writer.name("historyThreads")
        historyThreadsAdapter.toJson(writer, value.historyThreads)
        writer.name("threadImpressions")
        threadImpressionsAdapter.toJson(writer, value.threadImpressions)
        writer.name("directoryFilters")
        directoryFiltersAdapter.toJson(writer, value.directoryFilters)
        writer.endObject()
    }
}
