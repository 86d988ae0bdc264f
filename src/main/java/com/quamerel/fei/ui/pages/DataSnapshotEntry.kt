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
import com.squareup.moshi.JsonClass

/**
 * Moshi finds DataSnapshotEntryJsonAdapter by naming convention. Every section is nullable, so a
 * snapshot without some sections still parses and those sections read as null. Settings values
 * are Any? because they hold mixed types.
 */
@JsonClass(generateAdapter = true)
class DataSnapshotEntry(
    val colorThemes: Map<String, ColorThemePackageEntry>?,
    val feedConfigs: Map<String, FeedConfigEntry>?,
    val feedFilters: Map<String, FeedFilterEntry>?,
    val settings: Map<String, Any?>?,

    val blockedThreads: Map<String, BlockedThreadEntry>?,
    val pinnedThreads: Map<String, PinnedThreadEntry>?,
    val trackedThreads: Map<String, TrackedThreadEntry>?,
    val historyThreads: Map<String, HistoryEntry>?,
    val threadImpressions: Map<String, ImpressionEntry>?,
    val directoryFilters: Map<String, AssetFilterEntry>?,
)
