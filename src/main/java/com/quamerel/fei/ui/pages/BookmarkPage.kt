package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.cards.BaseCardView
import com.quamerel.fei.common.cards.CardInfo
import com.quamerel.fei.common.data.store.trackedThreadStore
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Card

/**
 * Bookmarked threads, the latest bookmark first. Reply counts come from the tracked entries.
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

    /**
     * Each bookmark can be removed, or left out of the background reply-count updates.
     */
    override fun feedModifyCardMenuBuilder(
        cardInfo: CardInfo,
        cardView: BaseCardView,
        menuBuilder: MenuBuilder,
        updateCallback: () -> Unit
    ): MenuBuilder {
        val activity = baseActivity ?: return menuBuilder
        val card = cardInfo.card
        val entry = trackedThreadStore?.getTrackedThreadEntry(card) ?: return menuBuilder
        val builder = MenuBuilder(activity).addRemoveBookmarkOption {
            trackedThreadStore?.removeBookmarkedThread(card)
            activity.notifyBookmarkChange()
        }
        if (entry.needUpdate) {
            builder.addDisableBookmarkAutoUpdate { setNeedUpdate(card, false, updateCallback) }
        } else {
            builder.addEnableBookmarkAutoUpdate { setNeedUpdate(card, true, updateCallback) }
        }
        return builder.appendMenu(menuBuilder)
    }

    private fun setNeedUpdate(card: Card, needUpdate: Boolean, updateCallback: () -> Unit) {
        trackedThreadStore?.setNeedUpdate(card, needUpdate)
        updateCallback()
    }
}
