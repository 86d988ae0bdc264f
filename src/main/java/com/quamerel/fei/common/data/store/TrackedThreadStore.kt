package com.quamerel.fei.common.data.store

import android.content.Context
import com.quamerel.fei.common.data.core.BaseStore
import com.quamerel.fei.common.data.core.CardUrn
import com.quamerel.fei.common.data.core.RecordDataStore
import com.quamerel.fei.common.helpers.moshi
import com.quamerel.fei.common.records.Card

private val adapter = moshi.adapter(TrackedThreadEntry::class.java)

/**
 * Bookmarked threads and the user's own posts, one entry per card urn. An entry lives while it is
 * bookmarked or authored; the counts are "replies" (referencedCount) and "comments"
 * (commentReplyCount) as last fetched and as last seen by the user.
 */
class TrackedThreadStore(context: Context) : BaseStore<CardUrn, TrackedThreadEntry>(
    adapter,
    RecordDataStore.initRecordDataStore(
        context,
        "database-tracked-thread-1",
        { CardUrn.fromEntityId(it) },
        adapter
    )
) {
    val allTrackedThreadEntries: List<TrackedThreadEntry>
        get() = dataStore.allPairs.map { it.second }

    fun getTrackedThreadEntry(card: Card): TrackedThreadEntry? =
        card.urn?.let { dataStore.getRecord(it) }

    fun getTrackedThreadEntryByUrn(urn: CardUrn): TrackedThreadEntry? = dataStore.getRecord(urn)

    fun saveBookmarkedThread(card: Card) {
        save(card) { it.copy(bookmarkedTime = System.currentTimeMillis()) }
    }

    fun saveAuthoredThread(card: Card, deleteKey: String?) {
        save(card) { it.copy(authoredTime = System.currentTimeMillis(), deleteKey = deleteKey) }
    }

    fun removeBookmarkedThread(card: Card) {
        change(card) { if (it.authoredTime == null) null else it.copy(bookmarkedTime = null) }
    }

    fun removeAuthoredThread(card: Card) {
        change(card) {
            if (it.bookmarkedTime == null) null else it.copy(authoredTime = null, deleteKey = null)
        }
    }

    fun deleteAllBookmarkedThreads() {
        dataStore.allPairs.filter { it.second.bookmarkedTime != null }.forEach { (urn, entry) ->
            if (entry.authoredTime == null) dataStore.deleteRecord(urn)
            else dataStore.addRecord(urn, entry.copy(bookmarkedTime = null))
        }
    }

    fun deleteAllAuthoredThreads() {
        dataStore.allPairs.filter { it.second.authoredTime != null }.forEach { (urn, entry) ->
            if (entry.bookmarkedTime == null) dataStore.deleteRecord(urn)
            else dataStore.addRecord(urn, entry.copy(authoredTime = null, deleteKey = null))
        }
    }

    /**
     * Turns the automatic refresh of one tracked thread on or off.
     */
    fun setNeedUpdate(card: Card, needUpdate: Boolean) {
        change(card) { it.copy(needUpdate = needUpdate) }
    }

    /**
     * Keeps the counts and replaces the stored card, e.g. with the server's copy of a new post.
     */
    fun updateCard(card: Card) {
        val data = card.data ?: return
        change(card) { it.copy(cardData = data.toString()) }
    }

    /**
     * The user has seen the thread with replyCount replies and commentCount comments.
     */
    fun updateCount(card: Card, replyCount: Long, commentCount: Long) {
        change(card) {
            it.copy(
                currentReplyCount = maxOf(it.currentReplyCount, replyCount),
                lastViewedReplyCount = replyCount,
                currentCommentCount = maxOf(it.currentCommentCount, commentCount),
                lastViewedCommentCount = commentCount,
            )
        }
    }

    /**
     * A null count keeps the stored one; needUpdate false stops further refreshes.
     */
    fun updateCount(
        card: Card,
        currentReplyCount: Long?,
        lastViewedReplyCount: Long?,
        currentCommentCount: Long?,
        lastViewedCommentCount: Long?,
        needUpdate: Boolean
    ) {
        change(card) {
            it.copy(
                needUpdate = needUpdate,
                currentReplyCount = currentReplyCount ?: it.currentReplyCount,
                lastViewedReplyCount = lastViewedReplyCount ?: it.lastViewedReplyCount,
                currentCommentCount = currentCommentCount ?: it.currentCommentCount,
                lastViewedCommentCount = lastViewedCommentCount ?: it.lastViewedCommentCount,
            )
        }
    }

    /**
     * A new entry starts from the card's counts, all seen. Cards without a urn or data are not
     * kept, since the entry could not give them back.
     */
    private fun save(card: Card, update: (TrackedThreadEntry) -> TrackedThreadEntry) {
        val urn = card.urn ?: return
        val data = card.data ?: return
        val replyCount = card.referencedCount ?: 0
        val commentCount = card.commentReplyCount ?: 0
        val entry = dataStore.getRecord(urn) ?: TrackedThreadEntry(
            source = urn.source,
            needUpdate = true,
            bookmarkedTime = null,
            authoredTime = null,
            deleteKey = null,
            currentReplyCount = replyCount,
            lastViewedReplyCount = replyCount,
            currentCommentCount = commentCount,
            lastViewedCommentCount = commentCount,
            cardData = data.toString()
        )
        dataStore.addRecord(urn, update(entry))
    }

    /**
     * Changes an existing entry; a null result deletes it.
     */
    private fun change(card: Card, update: (TrackedThreadEntry) -> TrackedThreadEntry?) {
        val urn = card.urn ?: return
        val entry = dataStore.getRecord(urn) ?: return
        update(entry)?.let { dataStore.addRecord(urn, it) } ?: dataStore.deleteRecord(urn)
    }

    private fun TrackedThreadEntry.copy(
        needUpdate: Boolean = this.needUpdate,
        bookmarkedTime: Long? = this.bookmarkedTime,
        authoredTime: Long? = this.authoredTime,
        deleteKey: String? = this.deleteKey,
        currentReplyCount: Long = this.currentReplyCount,
        lastViewedReplyCount: Long = this.lastViewedReplyCount,
        currentCommentCount: Long = this.currentCommentCount,
        lastViewedCommentCount: Long = this.lastViewedCommentCount,
        cardData: String = this.cardData
    ) = TrackedThreadEntry(
        source,
        needUpdate,
        bookmarkedTime,
        authoredTime,
        deleteKey,
        currentReplyCount,
        lastViewedReplyCount,
        currentCommentCount,
        lastViewedCommentCount,
        cardData
    )
}
