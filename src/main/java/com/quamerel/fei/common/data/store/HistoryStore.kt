/*
 * Keeps a persistent history of cards keyed by each card's urn, stored as HistoryEntry JSON in a
 * RecordDataStore. The constructor trims the records to maxEntryCount by createdTime, which is why
 * initHistoryStore builds the store on the IO dispatcher before publishing it. saveHistory stamps
 * the current time, and getAllHistory sorts on that time and turns each entry back into a Card.
 * The delete methods remove a single urn or clear the store.
 */
package com.quamerel.fei.common.data.store

import android.content.Context
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.core.BaseStore
import com.quamerel.fei.common.data.core.CardUrn
import com.quamerel.fei.common.data.core.RecordDataStore
import com.quamerel.fei.common.helpers.moshi
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.records.Card
import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val adapter: JsonAdapter<HistoryEntry> = moshi.adapter(HistoryEntry::class.java)

class HistoryStore(context: Context) : BaseStore<CardUrn, HistoryEntry>(
  recordAdapter = adapter,
  dataStore = RecordDataStore.initRecordDataStore(
    context = context,
    databaseName = "database-history-1",
    fromEntityId = { CardUrn.fromEntityId(it) },
    recordAdapter = adapter
  )
) {

  init {
    // Keep only the newest entries, dropping the oldest beyond the limit
    val currentCount = dataStore.recordsCount
    // With a limit of 100 and 103 records, the newest-first sort followed by drop leaves the 3
    // oldest urns for deletion.
    if (currentCount > maxEntryCount) {
      val urnsToDelete = dataStore.allPairs
          .sortedByDescending { it.second.createdTime }
          .drop(maxEntryCount)
          .map { it.first }
      dataStore.deleteAllRecords(urnsToDelete)
    }
  }

  fun saveHistory(card: Card) {
    safeLet(card.source, card.urn, card.data) { source, urn, data ->
      dataStore.addRecord(
          urn = urn,
          record = HistoryEntry(
              source = source,
              createdTime = System.currentTimeMillis(),
              cardData = data.toString()
          )
      )
    }
  }

  fun getAllHistory(): List<Card> {
    return dataStore.allPairs
        .sortedByDescending { it.second.createdTime }
        .mapNotNull { it.second.card }
  }

  fun deleteHistory(card: Card) {
    // A card without a urn cannot match a stored entry, so it is ignored.
    card.urn?.let { urn ->
      dataStore.deleteRecord(urn)
    }
  }

  fun deleteAllHistory() {
    dataStore.deleteAllRecords()
  }

  companion object {
    const val maxEntryCount = 100
  }
}

/**
 * Assigned only in initHistoryStore.
 */
private var store: HistoryStore? = null

/**
 * Null until initHistoryStore has finished.
 */
val historyStore: HistoryStore? get() = store

/**
 * Building the store may prune old entries, so it runs on the IO dispatcher.
 */
suspend fun initHistoryStore(activity: BaseActivity) = withContext(Dispatchers.IO) {
  store = HistoryStore(activity)
}
