/*
 * Persists FeedFilterEntry records keyed by FeedFilterUrn in a record data store named
 * database-feed-filter-1, serialized through one Moshi adapter.
 */
package com.quamerel.fei.common.data.store

import android.content.Context
import com.quamerel.fei.common.data.core.BaseStore
import com.quamerel.fei.common.data.core.FeedFilterUrn
import com.quamerel.fei.common.data.core.RecordDataStore
import com.quamerel.fei.common.helpers.moshi

class FeedFilterStore(context: Context)
    : BaseStore<FeedFilterUrn, FeedFilterEntry>(
        adapter,
        RecordDataStore.initRecordDataStore(
                context,
                "database-feed-filter-1",
                { FeedFilterUrn(it) },
                adapter)
) {

    fun addFilter(urn: FeedFilterUrn, feedFilterEntry: FeedFilterEntry) {
        dataStore.addRecord(urn, feedFilterEntry)
    }

    val allFilters: List<FeedFilterUrn> get() = dataStore.getAllUrns()

    fun getFilter(urn: FeedFilterUrn): FeedFilterEntry?
            = dataStore.getRecord(urn)

    fun deleteFilter(urn: FeedFilterUrn)
            = dataStore.deleteRecord(urn)

    companion object {
        // Held in the companion so the superclass constructor call can use it before the instance
        // exists. The same adapter goes to both BaseStore and the record store.
        private val adapter = moshi.adapter(FeedFilterEntry::class.java)
    }
}
