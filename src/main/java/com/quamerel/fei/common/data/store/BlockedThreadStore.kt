/*
 * Persists blocked threads as BlockedThreadEntry records keyed by CardUrn in a record data store,
 * serialized with a shared Moshi adapter. Construction trims old entries once the count reaches
 * its cap. block adds an entry stamped with the current time, while unblock and
 * deleteAllBlockedThreadsByBoardId remove entries. The two isBlocked overloads look up a key, one
 * taken from a card's urn and one rebuilt from a page context.
 */
package com.quamerel.fei.common.data.store

import android.content.Context

import com.quamerel.fei.common.data.core.BaseStore
import com.quamerel.fei.common.data.core.CardUrn
import com.quamerel.fei.common.data.core.RecordDataStore
import com.quamerel.fei.common.helpers.moshi
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.PageContext

class BlockedThreadStore(
    context: Context
) : BaseStore<CardUrn, BlockedThreadEntry>(
    adapter,
    RecordDataStore.initRecordDataStore(
        context,
        "database-blocked-thread-1",
        { CardUrn.fromEntityId(it) },
        adapter
    )
) {
    private val maxBlockedCardCount = 3000
    private val maxBlockedCardKeptCount = 2000

    init {
        // Once the limit is reached, drop the oldest non-sticky entries beyond the kept count.
        if (dataStore.recordsCount >= maxBlockedCardCount) {
            // With 3000 records, sorting newest first and dropping 2000 leaves the 1000 oldest.
            // Sticky ones among them are kept, so the count can stay at or above the cap.
            dataStore.allPairs.sortedByDescending { it.second.createdTime }
                .drop(maxBlockedCardKeptCount)
                .filter { !it.second.isSticky }
                .map { it.first }
                .takeIf { it.isNotEmpty() }
                ?.let { dataStore.deleteAllRecords(it) }
        }
    }

    fun block(card: Card) {
        safeLet(card.source, card.urn) { source, cardUrn ->
            val entry = BlockedThreadEntry(
                source,
                System.currentTimeMillis(),
                card.sticky ?: false
            )
            dataStore.addRecord(cardUrn, entry)
        }
    }

    fun unblock(card: Card) {
        card.urn?.let { dataStore.deleteRecord(it) }
    }

    fun isBlocked(pageContext: PageContext): Boolean = safeLet(
        pageContext.source,
        pageContext.boardId,
        pageContext.threadId
    ) { source, boardId, threadId ->
        val urn = CardUrn(source, boardId, threadId, threadId)
        dataStore.hasRecord(urn)
    } ?: false

    fun isBlocked(card: Card): Boolean = card.urn?.let { dataStore.hasRecord(it) } ?: false

    fun deleteAllBlockedThreadsByBoardId(boardId: String) {
        dataStore
            .allPairs
            .filter { (urn, _) -> urn.boardId == boardId }
            .map { (urn) -> urn }
            .let { dataStore.deleteAllRecords(it) }
    }

    companion object {
        /**
         * Kept in the companion so the superclass constructor arguments can use it before any
         * instance exists.
         */
        private val adapter = moshi.adapter(BlockedThreadEntry::class.java)
    }
}
