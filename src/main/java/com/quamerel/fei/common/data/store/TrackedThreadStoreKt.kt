/*
 * Holds one TrackedThreadStore, built on the IO dispatcher, and answers whether a card, given
 * directly or by its source, board, thread and comment ids, is authored: its tracked entry has an
 * authoredTime.
 */
package com.quamerel.fei.common.data.store

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.core.CardUrn
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.Card
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private var store: TrackedThreadStore? = null

suspend fun initTrackedThreadStore(activity: BaseActivity) {
    withContext(Dispatchers.IO) {
        store = TrackedThreadStore(activity)
    }
}

val trackedThreadStore: TrackedThreadStore? get() = store

fun isAuthored(card: Card): Boolean {
    // Until initTrackedThreadStore finishes, store is null and both checks return false.
    return store?.getTrackedThreadEntry(card)?.authoredTime != null
}

fun isAuthored(
    source: Source,
    boardId: String,
    threadId: String,
    commentId: String
): Boolean {
    val cardUrn = CardUrn(source, boardId, threadId, commentId)
    return trackedThreadStore?.getTrackedThreadEntryByUrn(cardUrn)?.authoredTime != null
}
