/*
 * Lets the user pick a JSON snapshot file, choose which data sections to bring in, and write those
 * sections into the app's record stores and shared preferences. onPageReady builds the list, whose
 * items only set the private flags and the file field. Nothing is read until the "Import data"
 * item calls importData. importData parses the whole file into a DataSnapshotEntry with Moshi. It
 * then walks each enabled section in a fixed order, turns string keys into typed URN keys, and
 * hands the pairs to the matching store along with the replace flag. Settings are written last,
 * and then the activity finishes with no transition animation.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.resetMainActivityWithMessage
import com.quamerel.fei.common.data.core.AssetFilterUrn
import com.quamerel.fei.common.data.core.CardUrn
import com.quamerel.fei.common.data.core.ColorThemeUrn
import com.quamerel.fei.common.data.core.FeedConfigUrn
import com.quamerel.fei.common.data.core.FeedFilterUrn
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
import com.quamerel.fei.ui.list.CheckBoxSettingListItem
import com.quamerel.fei.ui.list.HeaderListItem
import com.quamerel.fei.ui.list.SwitchSettingFeedItem
import java.io.File

class DataImportPage : ListPage() {
    /**
     * Null until the picker returns a file, and set back to null if the picker hands back nothing;
     * importData refuses to run while it is null.
     */
    private var selectedFile: File? = null
    /**
     * Passed unchanged as the second argument of every addAllRecords call in importData; the
     * settings section does not read it and only overwrites the keys present in the file.
     */
    private var replaceEntries: Boolean = true

    /**
     * Each flag starts true, so a fresh page imports every section; the checkbox callbacks only
     * flip these fields, and importData reads them at the moment the import item is clicked.
     */
    private var shouldImportColorTheme: Boolean = true
    private var shouldImportFeedConfig: Boolean = true
    private var shouldImportFeedFilters: Boolean = true
    private var shouldImportSettings: Boolean = true

    private var shouldImportBlockedThreads: Boolean = true
    private var shouldImportPinnedThreads: Boolean = true
    /**
     * Bookmarks and posts come from one tracked-thread section of the file, so this flag and the
     * next are read together to decide which half of each entry to keep.
     */
    private var shouldImportBookmarkThreads: Boolean = true
    private var shouldImportPostThreads: Boolean = true
    private var shouldImportHistoryThreads: Boolean = true
    private var shouldImportImpression: Boolean = true
    private var shouldImportDirectoryFilters: Boolean = true

    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity)
            .append("Import Data")
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    /**
     * Items are built once from the current field values, and their callbacks write back into this
     * page, so choices last as long as this page instance.
     */
    override fun onPageReady(activity: BaseActivity) {
        adapter.setItems(
            listOf(
                ActionableTextListItem(
                    text = BetterTextBuilder(activity).append("Select file to import (Required)"),
                    onClickCallback = { item ->
                        activity.pickJsonFile {
                            // A null result clears the selection, and the label falls back to
                            // "Select file to import", without the "(Required)" suffix shown at
                            // first.
                            selectedFile = it

                            item.text = BetterTextBuilder(activity)
                                .append(it?.name ?: "Select file to import")
                            // The item's text was replaced in place, so the list has to be told to
                            // redraw this row.
                            item.notifyItemChange()
                        }
                    }
                ),

                SwitchSettingFeedItem(
                    currentValue = replaceEntries,
                    title = BetterTextBuilder(activity).append("Replace existing data"),
                    description = BetterTextBuilder(activity)
                        .append("If enabled, delete all existing data before importing the new data. Does not affect data set that are not selected."),
                    callback = {
                        replaceEntries = it
                    }
                ),

                ActionableTextListItem(
                    text = BetterTextBuilder(activity).append("Import data"),
                    description = BetterTextBuilder(activity)
                        .append("Import all selected data from file. App will restart after import is done.")
                        .appendNewParagraph()
                        .append("Note:", isBold = true).appendSpace()
                        .append("There still might be issues with importing data. If you notice any issue, please message me about it."),
                    onClickCallback = {
                        try {
                            // Any exception thrown during the import, such as an unreadable file,
                            // ends at the generic message below. Sections already passed to their
                            // stores before the throw stay written, and the restart at the end of
                            // importData does not happen.
                            importData(activity)
                        } catch (e: Exception) {
                            showSnackBar(activity, "Failed to import data")
                        }
                    }
                ),

                HeaderListItem(
                    BetterTextBuilder(activity).append("Select Data to Import")
                ),

                CheckBoxSettingListItem(
                    booleanValue = shouldImportColorTheme,
                    text = BetterTextBuilder(activity).append("Color Theme"),
                    onClickCallback = {
                        shouldImportColorTheme = it
                    }
                ),

                CheckBoxSettingListItem(
                    booleanValue = shouldImportFeedConfig,
                    text = BetterTextBuilder(activity).append("Feed Config"),
                    onClickCallback = {
                        shouldImportFeedConfig = it
                    }
                ),

                CheckBoxSettingListItem(
                    booleanValue = shouldImportFeedFilters,
                    text = BetterTextBuilder(activity).append("Feed Filters"),
                    onClickCallback = {
                        shouldImportFeedFilters = it
                    }
                ),

                CheckBoxSettingListItem(
                    booleanValue = shouldImportBlockedThreads,
                    text = BetterTextBuilder(activity).append("Blocked/Hidden Threads"),
                    onClickCallback = {
                        shouldImportBlockedThreads = it
                    }
                ),

                CheckBoxSettingListItem(
                    booleanValue = shouldImportPinnedThreads,
                    text = BetterTextBuilder(activity).append("Pinned Threads"),
                    onClickCallback = {
                        shouldImportPinnedThreads = it
                    }
                ),

                CheckBoxSettingListItem(
                    booleanValue = shouldImportBookmarkThreads,
                    text = BetterTextBuilder(activity).append("Bookmarked Threads"),
                    onClickCallback = {
                        shouldImportBookmarkThreads = it
                    }
                ),

                CheckBoxSettingListItem(
                    booleanValue = shouldImportPostThreads,
                    text = BetterTextBuilder(activity).append("Posts & Replies"),
                    onClickCallback = {
                        shouldImportPostThreads = it
                    }
                ),

                CheckBoxSettingListItem(
                    booleanValue = shouldImportHistoryThreads,
                    text = BetterTextBuilder(activity).append("History Threads"),
                    onClickCallback = {
                        shouldImportHistoryThreads = it
                    }
                ),

                CheckBoxSettingListItem(
                    booleanValue = shouldImportImpression,
                    text = BetterTextBuilder(activity).append("Thread Impressions"),
                    onClickCallback = {
                        shouldImportImpression = it
                    }
                ),

                CheckBoxSettingListItem(
                    booleanValue = shouldImportDirectoryFilters,
                    text = BetterTextBuilder(activity).append("Gallery Directory Filters"),
                    onClickCallback = {
                        shouldImportDirectoryFilters = it
                    }
                ),

                CheckBoxSettingListItem(
                    booleanValue = shouldImportSettings,
                    text = BetterTextBuilder(activity).append("Settings"),
                    onClickCallback = {
                        shouldImportSettings = it
                    }
                ),
            )
        )
    }

    private fun importData(activity: BaseActivity) {
        // The let block runs on the page itself, and its return leaves importData, so no section
        // is touched while no file is chosen.
        val importFile = selectedFile ?: let {
            showSnackBar(activity, "No file selected")
            return
        }
        // The whole file is read into memory as one string before parsing starts.
        val jsonData = importFile.readText()

        // Every section field on the parsed entry is nullable, so a section missing from the file
        // is skipped below rather than treated as empty.
        val adapter = moshi.adapter(DataSnapshotEntry::class.java)

        // A parse exception is mapped to null, so it and a null result from fromJson (for example
        // a file holding only the JSON literal null) both reach the same message below.
        val dataEntry = try {
            adapter.fromJson(jsonData)
        } catch (e: Exception) {
            null
        } ?: let {
            showSnackBar(activity, "Failed to parse selected file")
            return
        }

        // Each section follows one pattern: skip it when unchecked or absent, parse every key,
        // drop entries whose key does not parse, and pass the rest to the store. The store call is
        // skipped when that store reference is null.
        if (shouldImportColorTheme) {
            dataEntry.colorThemes?.let { data ->
                data.entries.mapNotNull { entry ->
                    val key = ColorThemeUrn.fromString(entry.key)
                    // fromString yields null for a key it cannot read, and mapNotNull then drops
                    // that entry, so one bad key loses only its own record.
                    key?.let {
                        Pair(key, entry.value)
                    }
                }.let { colorThemeStore?.addAllRecords(it, replaceEntries) }
            }
        }

        if (shouldImportFeedConfig) {
            dataEntry.feedConfigs?.let { data ->
                data.entries.mapNotNull { entry ->
                    val key = FeedConfigUrn.fromString(entry.key)
                    key?.let {
                        Pair(key, entry.value)
                    }
                }.let { feedConfigStore?.addAllRecords(it, replaceEntries) }
            }
        }

        if (shouldImportFeedFilters) {
            dataEntry.feedFilters?.let { data ->
                data.entries.mapNotNull { entry ->
                    val key = FeedFilterUrn.fromString(entry.key)
                    key?.let {
                        Pair(key, entry.value)
                    }
                }.let { feedFilterStore?.addAllRecords(it, replaceEntries) }
            }
        }

        // Thread sections build their keys with CardUrn.fromEntityId instead of fromString; an id
        // it rejects drops that entry the same way.
        if (shouldImportBlockedThreads) {
            dataEntry.blockedThreads?.let { data ->
                data.entries.mapNotNull { entry ->
                    val key = CardUrn.fromEntityId(entry.key)
                    key?.let {
                        Pair(key, entry.value)
                    }
                }.let { blockedThreadStore?.addAllRecords(it, replaceEntries) }
            }
        }

        if (shouldImportPinnedThreads) {
            dataEntry.pinnedThreads?.let { data ->
                data.entries.mapNotNull { entry ->
                    val key = CardUrn.fromEntityId(entry.key)
                    key?.let {
                        Pair(key, entry.value)
                    }
                }.let { pinnedThreadStore?.addAllRecords(it, replaceEntries) }
            }
        }

        // With both boxes checked, each tracked entry is stored exactly as parsed. With one
        // checked, a copy is rebuilt with the other side's fields set to null. With neither
        // checked, the section is skipped.
        if (shouldImportBookmarkThreads && shouldImportPostThreads) {
            dataEntry.trackedThreads?.let { data ->
                data.entries.mapNotNull { entry ->
                    val key = CardUrn.fromEntityId(entry.key)
                    key?.let {
                        Pair(key, entry.value)
                    }
                }.let { trackedThreadStore?.addAllRecords(it, replaceEntries) }
            }
        } else if (shouldImportBookmarkThreads) {
            // Keep only the bookmark side of each tracked thread
            dataEntry.trackedThreads?.let { data ->
                data.entries.mapNotNull {
                    // Example: an entry that has both a bookmark time and an authored time arrives
                    // here with its bookmark time, counts and card data kept, and its authored
                    // time and delete key as null.
                    val item = it.value

                    CardUrn.fromEntityId(it.key)?.let { key ->
                        Pair(key, TrackedThreadEntry(
                            item.source,
                            item.needUpdate,
                            item.bookmarkedTime,
                            null,
                            null,
                            item.currentReplyCount,
                            item.lastViewedReplyCount,
                            item.currentCommentCount,
                            item.lastViewedCommentCount,
                            item.cardData,
                        ))
                    }
                }.let { trackedThreadStore?.addAllRecords(it, replaceEntries) }
            }
        } else if (shouldImportPostThreads) {
            // Keep only the authored-post side of each tracked thread
            dataEntry.trackedThreads?.let { data ->
                data.entries.mapNotNull {
                    // Example: the same entry arrives here with its authored time and delete key
                    // kept and its bookmark time as null; counts, source and card data are copied
                    // either way.
                    val item = it.value

                    CardUrn.fromEntityId(it.key)?.let { key ->
                        Pair(key, TrackedThreadEntry(
                            item.source,
                            item.needUpdate,
                            null,
                            item.authoredTime,
                            item.deleteKey,
                            item.currentReplyCount,
                            item.lastViewedReplyCount,
                            item.currentCommentCount,
                            item.lastViewedCommentCount,
                            item.cardData,
                        ))
                    }
                }.let { trackedThreadStore?.addAllRecords(it, replaceEntries) }
            }
        }

        if (shouldImportHistoryThreads) {
            dataEntry.historyThreads?.let { data ->
                data.entries.mapNotNull { entry ->
                    val key = CardUrn.fromEntityId(entry.key)
                    key?.let {
                        Pair(key, entry.value)
                    }
                }.let { historyStore?.addAllRecords(it, replaceEntries) }
            }
        }

        if (shouldImportImpression) {
            dataEntry.threadImpressions?.let { data ->
                data.entries.mapNotNull { entry ->
                    val key = CardUrn.fromEntityId(entry.key)
                    key?.let {
                        Pair(key, entry.value)
                    }
                }.let { impressionStore?.addAllRecords(it, replaceEntries) }
            }
        }

        if (shouldImportDirectoryFilters) {
            dataEntry.directoryFilters?.let { data ->
                data.entries.mapNotNull { entry ->
                    val key = AssetFilterUrn.fromString(entry.key)
                    key?.let {
                        Pair(key, entry.value)
                    }
                }.let { assetFilterStore?.addAllRecords(it, replaceEntries) }
            }
        }

        // One editor gathers every key and commits once, so a failure inside the loop leaves none
        // of the settings applied.
        if (shouldImportSettings) {
            dataEntry.settings?.let { data ->
                val preferences = getPreferences(activity)
                val editor = preferences.edit()

                // Values are matched by runtime type, and a value of any other type, null
                // included, is skipped without error. Lists become string sets: null elements are
                // dropped, the rest go through toString, and duplicates collapse, so ["a", "a",
                // null] is stored as {"a"}.
                data.entries.forEach() {
                    when (val value = it.value) {
                        is String -> editor.putString(it.key, value)
                        is Long -> editor.putLong(it.key, value)
                        is Int -> editor.putInt(it.key, value)
                        is Boolean -> editor.putBoolean(it.key, value)
                        is ArrayList<*> -> editor.putStringSet(it.key, value.filterNotNull().map { it.toString() }.toSet())
                        is Float -> editor.putFloat(it.key, value)
                    }
                }

                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                editor.apply()
            }
        }

        // Reached only when every enabled section was handed over without an exception.
        resetMainActivityWithMessage("Imported selected data")
        // Finishing the current activity follows the reset call, so the user is not left on this
        // page.
        activity.apply {
            // Passing zero for both animations suppresses the transition when this activity
            // closes.
            overridePendingTransition(0, 0)
            finish()
        }
    }
}
