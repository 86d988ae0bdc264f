/*
 * Keeps a capped, persistent map from file paths to the card data saved for them, stored as
 * FileMetadataEntry JSON in a RecordDataStore. Construction prunes the records down to the newest
 * 800 by createdTime, which is why initFileMetadataStore builds it on the IO dispatcher before
 * publishing it through the file-level store variable. Until then fileMetadataStore reads as null.
 * Each save stamps the current time, and that is the value the pruning sorts on.
 */
package com.quamerel.fei.common.data.store

import android.content.Context
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.core.BaseStore
import com.quamerel.fei.common.data.core.FileMetadataUrn
import com.quamerel.fei.common.data.core.RecordDataStore
import com.quamerel.fei.common.helpers.moshi
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.records.Card
import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Assigned only in initFileMetadataStore and read through fileMetadataStore.
 */
private var store: FileMetadataStore? = null

val fileMetadataStore get() = store

private val adapter: JsonAdapter<FileMetadataEntry> = moshi.adapter(FileMetadataEntry::class.java)

class FileMetadataStore(context: Context) : BaseStore<FileMetadataUrn, FileMetadataEntry>(
  recordAdapter = adapter,
  dataStore = RecordDataStore.initRecordDataStore(
    context = context,
    databaseName = "database-file-metadata-1",
    fromEntityId = { FileMetadataUrn(it) },
    recordAdapter = adapter
  )
) {

  private val maxFileMetaDataCount = 800

  init {
    // Keep only the newest entries, dropping the oldest beyond the limit
    val currentCount = dataStore.recordsCount
    if (currentCount > maxFileMetaDataCount) {
      // Records are sorted newest first and the first 800 are kept. With 805 records, drop leaves
      // the 5 oldest, and their urns are deleted.
      val urnsToDelete = dataStore.allPairs
          .sortedByDescending { it.second.createdTime }
          .drop(maxFileMetaDataCount)
          .map { it.first }
      dataStore.deleteAllRecords(urnsToDelete)
    }
  }

  fun saveFileMetadata(filepath: String, card: Card) {
    // The entry is keyed by the file path, and getFileMetadata builds the same FileMetadataUrn to
    // look it up.
    safeLet(card.source, card.data) { source, data ->
      dataStore.addRecord(
          urn = FileMetadataUrn(filepath),
          record = FileMetadataEntry(
              source = source,
              createdTime = System.currentTimeMillis(),
              cardData = data.toString()
          )
      )
    }
  }

  fun getFileMetadata(filepath: String) = dataStore.getRecord(urn = FileMetadataUrn(filepath))
}

suspend fun initFileMetadataStore(activity: BaseActivity) = withContext(Dispatchers.IO) {
  store = FileMetadataStore(activity)
}
