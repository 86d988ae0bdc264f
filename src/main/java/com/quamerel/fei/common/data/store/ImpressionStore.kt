/*
 * Keeps, for each card urn, the thread counts seen when the user last opened it. One store for the
 * whole process is built by initImpressionStore and read through impressionStore, which stays null
 * until then. Records are kept in a RecordDataStore under a fixed name, with keys rebuilt from
 * stored entity ids by CardUrn.fromEntityId. Both methods do nothing for a card without a urn.
 */
package com.quamerel.fei.common.data.store

import android.content.Context
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.core.BaseStore
import com.quamerel.fei.common.data.core.CardUrn
import com.quamerel.fei.common.data.core.RecordDataStore
import com.quamerel.fei.common.helpers.moshi
import com.quamerel.fei.common.records.Card
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The factory resolves this to the hand-written ImpressionEntryJsonAdapter.
 */
private val adapter = moshi.adapter(ImpressionEntry::class.java)

private var store: ImpressionStore? = null

/**
 * Null until initImpressionStore has finished.
 */
val impressionStore: ImpressionStore? get() = store

suspend fun initImpressionStore(activity: BaseActivity) {
    withContext(Dispatchers.IO) {
        // Built off the main thread; calling this again replaces the earlier store.
        store = ImpressionStore(activity)
    }
}

/**
 * One impression per card urn; a newer visit replaces the older one.
 */
class ImpressionStore(context: Context) : BaseStore<CardUrn, ImpressionEntry>(
    adapter,
    RecordDataStore.initRecordDataStore(
        context,
        "database-impression-1",
        { CardUrn.fromEntityId(it) },
        adapter
    )
) {
    // Null when the card has no urn or nothing was saved for it.
    fun getImpression(card: Card): ImpressionEntry? = card.urn?.let { dataStore.getRecord(it) }

    fun saveImpression(card: Card, referencedCount: Long?, commentReplyCount: Long?, imageReplyCount: Long?) {
        // A card without a urn is not recorded, and no error is raised.
        val urn = card.urn ?: return
        dataStore.addRecord(
            urn,
            ImpressionEntry(System.currentTimeMillis(), referencedCount, commentReplyCount, imageReplyCount)
        )
    }
}
