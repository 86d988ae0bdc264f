package com.quamerel.fei.common.data.core

import com.squareup.moshi.JsonAdapter

/**
 * Base of the record stores: subclasses work on dataStore, while the data pages export and import
 * every store through allPairs and addAllRecords.
 */
abstract class BaseStore<K : Any, V : Any>(
    recordAdapter: JsonAdapter<V>,
    protected val dataStore: RecordDataStore<K, V>,
) {
    /**
     * The adapter the records are kept with; FeedConfigPage compares entries by their JSON.
     */
    val adapter: JsonAdapter<V> = recordAdapter

    val allPairs: List<Pair<K, V>>
        get() = dataStore.allPairs

    /**
     * With replace, the store is emptied first, even when records is empty.
     */
    fun addAllRecords(records: List<Pair<K, V>>, replace: Boolean) {
        if (replace) {
            dataStore.deleteAllRecords()
        }
        dataStore.addAllRecords(records)
    }
}
