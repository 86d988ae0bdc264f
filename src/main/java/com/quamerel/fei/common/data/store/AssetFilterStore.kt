/*
 * Keeps the set of filtered directory paths. Each path is persisted as an AssetFilterEntry record
 * keyed by AssetFilterUrn and mirrored in an in-memory map from path to URN. Construction seeds
 * "gif/" when the store has no records, then loads every record that has a directory path into the
 * map. Saving replaces any record for the same path with a new one whose URN is the current time
 * in milliseconds, and removal deletes only paths present in the map.
 */
package com.quamerel.fei.common.data.store

import android.content.Context
import com.quamerel.fei.common.data.core.AssetFilterUrn
import com.quamerel.fei.common.data.core.BaseStore
import com.quamerel.fei.common.data.core.RecordDataStore
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.moshi

class AssetFilterStore(context: Context)
    : BaseStore<AssetFilterUrn, AssetFilterEntry>(adapter,
	RecordDataStore.initRecordDataStore(
	    context,
	    "database-asset-filter-1",
	    { AssetFilterUrn(it) },
	    adapter
	)
) {

    private val filteredDirectories = HashMap<String, AssetFilterUrn>()

    init {
	if (dataStore.recordsCount == 0) {
	    saveDirectoryAssetFilter(directory = "gif/")
	}

	// If two records share a path, the one that comes later in allPairs wins in the map.
	filteredDirectories.putAll(
	    dataStore.allPairs.mapNotNull { (urn, entry) ->
		val directoryPath = entry.directoryPath
		directoryPath?.let {
		    it to urn
		}
	    }
	)
    }

    // The match is on the exact string, so "gif" and "gif/" are different paths.
    fun isAssetFiltered(directoryPath: String): Boolean {
	return filteredDirectories.containsKey(directoryPath)
    }

    fun saveDirectoryAssetFilter(directory: String) {
	val urn = filteredDirectories[directory]
	if (urn != null) {
	    dataStore.deleteRecord(urn)
	}

	val currentTime = System.currentTimeMillis()
	AssetFilterUrn(currentTime.toString()).let { urn ->
	    val entry = AssetFilterEntry(
		source = Source.FOUR_CHAN,
		createdTime = currentTime,
		directoryPath = directory
	    )

	    filteredDirectories[directory] = urn
	    dataStore.addRecord(urn, entry)
	}
    }

    fun removeDirectoryAssetFilter(directory: String) {
	val urn = filteredDirectories[directory] ?: return
	filteredDirectories.remove(directory)
	dataStore.deleteRecord(urn)
    }

    companion object {
	private val adapter = moshi.adapter(AssetFilterEntry::class.java)
    }
}
