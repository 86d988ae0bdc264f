/*
 * Records thread views in the local stores. saveCardToHistory saves a card to history along with
 * its impression counts, but only when the page context allows it, a thread id is present and the
 * user's settings allow read history. updateBookmarkOnView moves a tracked thread's stored counts
 * up to what the card now shows. Each store is nullable, and ?. skips the write when it is null.
 */
package com.quamerel.fei.common.helpers

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.historyStore
import com.quamerel.fei.common.data.store.impressionStore
import com.quamerel.fei.common.data.store.trackedThreadStore
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.settings.getSettings

fun saveCardToHistory(activity: BaseActivity, pageContext: PageContext, card: Card) {
  // All three conditions must hold; a null threadId alone skips both writes.
  if (pageContext.saveThreadToHistory && pageContext.threadId != null && getSettings(activity).shouldSaveReadHistory()) {
    historyStore?.saveHistory(card)
    impressionStore?.saveImpression(
      card,
      card.referencedCount,
      card.commentReplyCount,
      card.imageReplyCount
    )
  }
}

fun updateBookmarkOnView(card: Card) {
  val bookmark = trackedThreadStore?.getTrackedThreadEntry(card)
  if (bookmark != null) {
    // A null count on the card falls back to the bookmark's current count. For example, with the
    // card's count null, current 12 and last viewed 10, 12 > 10, so the store is updated.
    val replyCount = card.referencedCount ?: bookmark.currentReplyCount
    val commentCount = card.commentReplyCount ?: bookmark.currentCommentCount
    // The store is written only when a count exceeds its last-viewed value.
    if (replyCount > bookmark.lastViewedReplyCount || commentCount > bookmark.lastViewedCommentCount) {
      trackedThreadStore?.updateCount(
        card,
        replyCount = replyCount,
        commentCount = commentCount
      )
    }
  }
}
