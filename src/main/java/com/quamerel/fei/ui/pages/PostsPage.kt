/*
 * Lists the cards of tracked threads that carry an authored time, newest first. It reuses the
 * stored-cards feed for loading and display. Both of its menu actions change the tracked-thread
 * store and then call notifyBookmarkChange.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.cards.BaseCardView
import com.quamerel.fei.common.cards.CardInfo
import com.quamerel.fei.common.data.store.trackedThreadStore
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Card

/**
 * Posts made through the app, the latest first; their reply counts come from the tracked entries.
 */
class PostsPage : StoredCardsPage() {

    override val title = "Posts & Replies"

    /**
     * Entries whose authoredTime is null are dropped before sorting, and a null store yields an
     * empty list. For example, authored times 300, 100 and 200 come out as cards in the order 300,
     * 200, 100.
     */
    override fun getStoredCards(): List<Card> =
        trackedThreadStore?.allTrackedThreadEntries
            ?.filter { it.authoredTime != null }
            ?.sortedByDescending { it.authoredTime }
            ?.map { it.card }
            ?: emptyList()

    override fun getFeedMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity).addClearPostsAndRepliesOption {
            trackedThreadStore?.deleteAllAuthoredThreads()
            // The page reloads through its bookmark-change observer.
            activity.notifyBookmarkChange()
        }
    }

    override fun feedModifyCardMenuBuilder(
        cardInfo: CardInfo,
        cardView: BaseCardView,
        menuBuilder: MenuBuilder,
        updateCallback: () -> Unit
    ): MenuBuilder {
        // With no attached activity, the incoming menu is returned unchanged. Otherwise the remove
        // option is placed first and the base options are appended after it.
        val activity = baseActivity ?: return menuBuilder
        return MenuBuilder(activity).addRemoveIsAuthoredOption {
            // Removes only this card's authored entry, so the card drops out of getStoredCards on
            // the next read.
            trackedThreadStore?.removeAuthoredThread(cardInfo.card)
            activity.notifyBookmarkChange()
        }.appendMenu(menuBuilder)
    }
}
