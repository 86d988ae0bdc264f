/*
 * Keeps a pinned or unpinned flag per card urn in a record store opened from the Context and
 * serialised with the Moshi PinnedThreadEntry adapter. On construction it trims an oversized store
 * to its 2000 newest entries by createdTime. After that, reads and writes go by card.urn, and a
 * card without an urn is never looked up or written.
 */
package com.quamerel.fei.common.data.store

import android.content.Context
import com.quamerel.fei.common.data.core.BaseStore
import com.quamerel.fei.common.data.core.CardUrn
import com.quamerel.fei.common.data.core.RecordDataStore
import com.quamerel.fei.common.helpers.moshi
import com.quamerel.fei.common.records.Card

class PinnedThreadStore private constructor(
    recordDataStore: RecordDataStore<CardUrn, PinnedThreadEntry>
) : BaseStore<CardUrn, PinnedThreadEntry>(
    adapter,
    recordDataStore
) {
    private val maxPinnedThreadCount = 2000

    constructor(context: Context) : this(RecordDataStore.initRecordDataStore(
        context,
        "database-pinned-thread-1",
        { CardUrn.fromEntityId(it) },
        Companion.adapter
    ))

    init {
        // Sorting newest first and dropping 2000 leaves only the oldest. With 2005 records, the 5
        // with the smallest createdTime are deleted.
        if (dataStore.recordsCount > maxPinnedThreadCount) {
            // Delete oldest records to maintain max size
            val urnsToDelete = dataStore.allPairs
                .sortedByDescending { (_, entry) -> entry.createdTime }
                .drop(maxPinnedThreadCount)
                .map { (key, _) -> key }

            dataStore.deleteAllRecords(urnsToDelete)
        }
    }

    fun isThreadPinned(card: Card): Boolean {
        val urn = card.urn ?: return false
        val entry = dataStore.getRecord(urn)
        return entry?.isPinned == true
    }

    /**
     * A record with isPinned false is kept rather than deleted, so pinned, explicitly unpinned and
     * no record are three separate states. Both checks return false for the last one.
     */
    fun isThreadUnpinned(card: Card): Boolean {
        val urn = card.urn ?: return false
        val entry = dataStore.getRecord(urn)
        return entry?.isPinned == false
    }

    fun getThreadPinned(card: Card): Boolean? {
        val urn = card.urn ?: return null
        val entry = dataStore.getRecord(urn) ?: return null
        return entry.isPinned
    }

    fun pinThread(card: Card) {
        val urn = card.urn
        if (urn != null) {
            val entry = PinnedThreadEntry(
                createdTime = System.currentTimeMillis(),
                isPinned = true
            )
            dataStore.addRecord(urn,  entry)
        }
    }

    /**
     * Stores a false entry stamped with the current time, so it still counts toward the 2000 cap
     * and outlives older entries in the trim.
     */
    fun unpinThread(card: Card) {
        val urn = card.urn
        if (urn != null) {
            val entry = PinnedThreadEntry(
                createdTime = System.currentTimeMillis(),
                isPinned = false
            )
            dataStore.addRecord(urn,  entry)
        }
    }

    companion object {
        private val adapter = moshi.adapter(PinnedThreadEntry::class.java)
    }
}
