package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.trackedThreadStore
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Card

/**
 * Bookmarked threads, the latest bookmark first. Reply counts come from the tracked entries; the
 * card menu of CardCollectionAdapter removes a bookmark or turns its updates off.
 */
class BookmarkPage : StoredCardsPage() {

    override val title = "Bookmarks"

    override fun getStoredCards(): List<Card> =
        trackedThreadStore?.allTrackedThreadEntries
            ?.filter { it.bookmarkedTime != null }
            ?.sortedByDescending { it.bookmarkedTime }
            ?.map { it.card }
            ?: emptyList()

    override fun getFeedMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity).addClearBookmarkOption {
            trackedThreadStore?.deleteAllBookmarkedThreads()
            // The page reloads through its bookmark-change observer.
            activity.notifyBookmarkChange()
        }
    }
}
