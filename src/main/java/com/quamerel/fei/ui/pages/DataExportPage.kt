/*
 * Builds a page where the user picks which locally stored data groups to include, then writes them
 * as one JSON snapshot file into the device's public Downloads directory. onPageReady shows an
 * export action followed by one checkbox per group. Each checkbox sets a private Boolean flag, and
 * the export action reads those flags when it is clicked. exportFile turns each selected store
 * into a string-keyed map, packs the maps into a DataSnapshotEntry, serializes it with the shared
 * Moshi instance, and writes the file only after the activity's read/write permission request
 * reports success. Results and failures are reported through snack bars.
 */
package com.quamerel.fei.ui.pages

import android.os.Environment
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.assetFilterStore
import com.quamerel.fei.common.data.store.blockedThreadStore
import com.quamerel.fei.common.data.store.colorThemeStore
import com.quamerel.fei.common.data.store.feedConfigStore
import com.quamerel.fei.common.data.store.feedFilterStore
import com.quamerel.fei.common.data.store.historyStore
import com.quamerel.fei.common.data.store.impressionStore
import com.quamerel.fei.common.data.store.pinnedThreadStore
import com.quamerel.fei.common.data.store.TrackedThreadEntry
import com.quamerel.fei.common.data.store.trackedThreadStore
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.moshi
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.settings.getPreferences
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.CheckBoxSettingListItem
import com.quamerel.fei.ui.list.HeaderListItem
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

class DataExportPage : ListPage() {

    /**
     * Every flag starts true, so a fresh page exports everything. The flags live only as long as
     * this page object and are not saved anywhere; each one is set by its matching checkbox below.
     */
    private var shouldExportColorTheme = true
    private var shouldExportFeedConfig = true
    private var shouldExportFeedFilters = true
    private var shouldExportSettings = true
    private var shouldExportBlockedThreads = true
    private var shouldExportPinnedThreads = true
    private var shouldExportBookmarkThreads = true
    private var shouldExportPostThreads = true
    private var shouldExportHistoryThreads = true
    private var shouldExportImpression = true
    private var shouldExportDirectoryFilters = true

    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity).append("Export Data")
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    override fun onPageReady(activity: BaseActivity) {
        // Each checkbox is built from its flag's current value, so rebuilding the list keeps the
        // user's selections. The action item comes first and the Settings checkbox comes last,
        // even though the Settings flag is declared fourth.
        val list = listOf<BaseListItem>(
            ActionableTextListItem(
                BetterTextBuilder(activity).append("Export Data"),
                BetterTextBuilder(activity).append("Export all selected data to a file on device."),
                onClickCallback = {
                    try {
                        // exportFile catches its own write-step errors, so this handler covers
                        // failures raised earlier: reading stores, building the snapshot or
                        // serializing it. Any such failure shows the same message, and no file is
                        // written.
                        exportFile(activity)
                    } catch (err: Exception) {
                        showSnackBar(activity, "Failed to export data")
                    }
                }
            ),
            HeaderListItem(BetterTextBuilder(activity).append("Select Data to Export")),
            CheckBoxSettingListItem(
                booleanValue = shouldExportColorTheme,
                text = BetterTextBuilder(activity).append("Color Themes"),
                onClickCallback = { shouldExportColorTheme = it }
            ),
            CheckBoxSettingListItem(
                booleanValue = shouldExportFeedConfig,
                text = BetterTextBuilder(activity).append("Feed Config"),
                onClickCallback = { shouldExportFeedConfig = it }
            ),
            CheckBoxSettingListItem(
                booleanValue = shouldExportFeedFilters,
                text = BetterTextBuilder(activity).append("Feed Filters"),
                onClickCallback = { shouldExportFeedFilters = it }
            ),
            CheckBoxSettingListItem(
                booleanValue = shouldExportBlockedThreads,
                text = BetterTextBuilder(activity).append("Blocked/Hidden Threads"),
                onClickCallback = { shouldExportBlockedThreads = it }
            ),
            CheckBoxSettingListItem(
                booleanValue = shouldExportPinnedThreads,
                text = BetterTextBuilder(activity).append("Pinned Threads"),
                onClickCallback = { shouldExportPinnedThreads = it }
            ),
            CheckBoxSettingListItem(
                booleanValue = shouldExportBookmarkThreads,
                text = BetterTextBuilder(activity).append("Bookmarked Threads"),
                onClickCallback = { shouldExportBookmarkThreads = it }
            ),
            CheckBoxSettingListItem(
                booleanValue = shouldExportPostThreads,
                text = BetterTextBuilder(activity).append("Posts & Replies"),
                onClickCallback = { shouldExportPostThreads = it }
            ),
            CheckBoxSettingListItem(
                booleanValue = shouldExportHistoryThreads,
                text = BetterTextBuilder(activity).append("History Threads"),
                onClickCallback = { shouldExportHistoryThreads = it }
            ),
            CheckBoxSettingListItem(
                booleanValue = shouldExportImpression,
                text = BetterTextBuilder(activity).append("Thread Impressions"),
                onClickCallback = { shouldExportImpression = it }
            ),
            CheckBoxSettingListItem(
                booleanValue = shouldExportDirectoryFilters,
                text = BetterTextBuilder(activity).append("Gallery Directory Filters"),
                onClickCallback = { shouldExportDirectoryFilters = it }
            ),
            CheckBoxSettingListItem(
                booleanValue = shouldExportSettings,
                text = BetterTextBuilder(activity).append("Settings"),
                onClickCallback = { shouldExportSettings = it }
            )
        )

        adapter.setItems(list)
    }

    private fun exportFile(activity: BaseActivity) {
        // The name is the two-digit year, month, day, 24-hour hour, minute and second, joined by
        // underscores. Exports made in different seconds get distinct files, but two exports
        // within the same second share a name and the later one replaces the earlier.
        val time = System.currentTimeMillis()
        val formatter = SimpleDateFormat("yy_MM_dd_HH_mm_ss", Locale.getDefault())
        val timeString = formatter.format(time)
        val filename = "readchan_data_$timeString.json"

        // Colors
        val colorData =
            if (shouldExportColorTheme) colorThemeStore?.allPairs?.associate { (k, v) -> k.toString() to v } ?: emptyMap() else null
        val feedConfigData =
            if (shouldExportFeedConfig) feedConfigStore?.allPairs?.associate { (k, v) -> k.toString() to v } ?: emptyMap() else null
        val feedFilterData =
            if (shouldExportFeedFilters) feedFilterStore?.allPairs?.associate { (k, v) -> k.toString() to v } ?: emptyMap() else null
        val blockedThreadData =
            if (shouldExportBlockedThreads) blockedThreadStore?.allPairs?.associate { (k, v) -> k.toString() to v } ?: emptyMap() else null
        val pinnedThreadData =
            if (shouldExportPinnedThreads) pinnedThreadStore?.allPairs?.associate { (k, v) -> k.toString() to v } ?: emptyMap() else null
        // There are four cases. With both flags set, every tracked entry is copied unchanged; with
        // only one flag set, a filtered copy shaped for that group is built; with neither set, the
        // result is null. An entry that is both bookmarked and authored appears in either
        // single-flag export, with the other group's field cleared.
        val trackedThreadData = if (shouldExportBookmarkThreads && shouldExportPostThreads) {
            trackedThreadStore?.allPairs?.associate { (k, v) -> k.toString() to v } ?: emptyMap()
        } else if (shouldExportBookmarkThreads) {
            // Bookmarks only: only bookmarked entries are exported, and authoredTime and deleteKey
            // are cleared so post-only fields stay out of the file.
            trackedThreadStore?.allPairs?.filter { (_, v) -> v.bookmarkedTime != null }?.associate { (k, v) ->
                k.toString() to TrackedThreadEntry(
                    source = v.source,
                    needUpdate = v.needUpdate,
                    bookmarkedTime = v.bookmarkedTime,
                    authoredTime = null,
                    currentReplyCount = v.currentReplyCount,
                    lastViewedReplyCount = v.lastViewedReplyCount,
                    currentCommentCount = v.currentCommentCount,
                    lastViewedCommentCount = v.lastViewedCommentCount,
                    cardData = v.cardData,
                    deleteKey = null
                )
            } ?: emptyMap()
        } else if (shouldExportPostThreads) {
            // Posts only: only authored entries are exported; bookmarkedTime is cleared, while
            // authoredTime and deleteKey are kept together with the entry.
            trackedThreadStore?.allPairs?.filter { (_, v) -> v.authoredTime != null }?.associate { (k, v) ->
                k.toString() to TrackedThreadEntry(
                    source = v.source,
                    needUpdate = v.needUpdate,
                    bookmarkedTime = null,
                    authoredTime = v.authoredTime,
                    currentReplyCount = v.currentReplyCount,
                    lastViewedReplyCount = v.lastViewedReplyCount,
                    currentCommentCount = v.currentCommentCount,
                    lastViewedCommentCount = v.lastViewedCommentCount,
                    cardData = v.cardData,
                    deleteKey = v.deleteKey
                )
            } ?: emptyMap()
        } else null
        val historyThreadData =
            if (shouldExportHistoryThreads) historyStore?.allPairs?.associate { (k, v) -> k.toString() to v } ?: emptyMap() else null
        val impressionData =
            if (shouldExportImpression) impressionStore?.allPairs?.associate { (k, v) -> k.toString() to v } ?: emptyMap() else null
        val directoryFilterData =
            if (shouldExportDirectoryFilters) assetFilterStore?.allPairs?.associate { (k, v) -> k.toString() to v } ?: emptyMap() else null
        // Settings are taken whole from getPreferences(activity).all, with no per-key filtering.
        // Unlike the store groups, there is no empty-map fallback here.
        val settings = if (shouldExportSettings) getPreferences(activity).all else null

        // The snapshot and its JSON are built before permission is requested, so they reflect
        // store contents at click time, even if the permission prompt is answered later.
        val dataSnapshotData = DataSnapshotEntry(
            colorThemes = colorData,
            feedConfigs = feedConfigData,
            feedFilters = feedFilterData,
            settings = settings,
            blockedThreads = blockedThreadData,
            pinnedThreads = pinnedThreadData,
            trackedThreads = trackedThreadData,
            historyThreads = historyThreadData,
            threadImpressions = impressionData,
            directoryFilters = directoryFilterData,
        )

        val exportJson = moshi.adapter(DataSnapshotEntry::class.java).toJson(dataSnapshotData) ?: "{}"

        try {
            baseActivity?.let {
                // The file is written only inside the permission callback. When permission is
                // refused, only a snack bar is shown and no file is created.
                it.executeWithReadWritePermission { success ->
                    if (success) {
                        val path =
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        // The file goes directly into the public Downloads directory under the
                        // timestamped name, with no subfolder.
                        val file = File(path, filename)
                        // FileOutputStream creates the file or truncates an existing one with the
                        // same name.
                        // Kotlin's toByteArray encodes as UTF-8.
                        FileOutputStream(file).use { stream -> stream.write(exportJson.toByteArray()) }
                        // The snack bar shows the full file path so the user can find the export.
                        showSnackBar(it, "Exported data to ${file.path}")
                    } else {
                        showSnackBar(
                            it,
                            "Do not have permission to export data file to device"
                        )
                    }
                }
            }
        } catch (err: Exception) {
            err.printStackTrace()
            // Any exception that reaches this block is printed to the log and reported with the
            // same wording as the click handler, so the user sees one message for every export
            // failure.
            showSnackBar(activity, "Failed to export data")
        }
    }
}
