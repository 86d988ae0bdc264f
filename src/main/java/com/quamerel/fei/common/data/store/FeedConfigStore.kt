/*
 * Stores FeedConfigEntry records under FeedConfigUrn keys in a record data store named
 * "database-feed-config-1", with the same Moshi adapter handling serialization. Construction adds
 * the common feed config if no record exists for its urn. getFeedConfigUrn resolves a PageContext
 * to a board ID with getCurrentBoardId and then builds the key with getConfigKey. It returns null
 * when the page has no board ID.
 */
package com.quamerel.fei.common.data.store

import android.content.Context
import com.quamerel.fei.common.data.core.BaseStore
import com.quamerel.fei.common.data.core.FeedConfigUrn
import com.quamerel.fei.common.data.core.RecordDataStore
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.moshi
import com.quamerel.fei.common.records.PageContext

/**
 * The companion adapter is passed both to BaseStore and to the record store, so stored records and
 * BaseStore use one serialization.
 */
class FeedConfigStore(
        context: Context
) : BaseStore<FeedConfigUrn, FeedConfigEntry>(
        adapter,
        RecordDataStore.initRecordDataStore(
                context,
                "database-feed-config-1",
                { FeedConfigUrn(it) },
                adapter
        )
) {
    init {
        // Make sure the common feed config exists in the store.
        if (dataStore.getRecord(commonFeedConfigUrn) == null) {
            dataStore.addRecord(commonFeedConfigUrn, commonFeedConfig)
        }
    }

    // Writes the entry under the given urn through the record store's addRecord.
    fun saveConfig(
            urn: FeedConfigUrn,
            feedConfig: FeedConfigEntry
    ) {
        dataStore.addRecord(urn, feedConfig)
    }

    fun getConfig(urn: FeedConfigUrn) = dataStore.getRecord(urn)

    fun deleteConfig(urn: FeedConfigUrn) {
        dataStore.deleteRecord(urn)
    }

    // A page that resolves to no board ID gets no urn, and callers must handle the null.
    fun getFeedConfigUrn(pageContext: PageContext): FeedConfigUrn? {
        val currentBoardId = getCurrentBoardId(pageContext)
        return if (currentBoardId != null) {
            val feedConfigKey = getConfigKey(pageContext.source, currentBoardId)
            FeedConfigUrn(feedConfigKey)
        } else {
            null
        }
    }

    fun getCurrentBoardId(pageContext: PageContext): String? {
        // The caller's page type takes precedence, so a page opened from a feed uses the feed's
        // configuration.
        val contextPageType = pageContext.callerPageType ?: pageContext.pageType

        // On Feed or Blocked Threads pages outside a thread, use the board ID
        if ((contextPageType == PageType.FEED || contextPageType == PageType.BLOCKED_THREAD_FEED)
                && pageContext.threadId == null && pageContext.boardId != null) {
            return pageContext.boardId
        }

        // This check also runs for a FEED page inside a thread, which then falls through to null.
        return if (contextPageType == PageType.BOOKMARK || contextPageType == PageType.HISTORY
                || contextPageType == PageType.POSTS || contextPageType == PageType.POPULAR
        ) {
            // These page types use their own name as the board ID
            return contextPageType.toString()
        } else null
    }

    companion object {
        private val adapter = moshi.adapter(FeedConfigEntry::class.java)

        /**
         * Joins the source's toString() and the board ID with a hyphen, so board "g" gives
         * "<source>-g".
         */
        fun getConfigKey(source: Source, boardId: String): String {
            return "${source}-${boardId}"
        }
    }

}
