/*
 * Shows the stored history as a card feed, and lets the user clear all of it or delete single
 * cards.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.cards.BaseCardView
import com.quamerel.fei.common.cards.CardInfo
import com.quamerel.fei.common.data.store.historyStore
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.settings.getSettings

/**
 * Threads read lately, newest first.
 */
class HistoryPage : StoredCardsPage() {

    override val title = "History"

    /**
     * Without a history store, the page shows an empty list.
     */
    override fun getStoredCards(): List<Card> = historyStore?.getAllHistory() ?: emptyList()

    // With the card fixed in place, reading it again does not move it to the top.
    override fun saveOpenedThreadToHistory(activity: BaseActivity): Boolean =
        !getSettings(activity).shouldFixHistoryCardInPlace()

    override fun getFeedMenuOptions(activity: BaseActivity): MenuBuilder {
        // Deletes from the store first, so the refreshed feed reads the now-empty history.
        return MenuBuilder(activity).addClearHistoryOption {
            historyStore?.deleteAllHistory()
            refreshFeed(false)
        }
    }

    override fun feedModifyCardMenuBuilder(
        cardInfo: CardInfo,
        cardView: BaseCardView,
        menuBuilder: MenuBuilder,
        updateCallback: () -> Unit
    ): MenuBuilder {
        val activity = baseActivity ?: return menuBuilder
        // The delete option comes before the options from the given menu. The card is removed from
        // the feed in place rather than by a reload, and the title is updated afterwards.
        return MenuBuilder(activity).addDeleteHistoryCardOption {
            historyStore?.deleteHistory(cardInfo.card)
            removeCardFromFeed(cardInfo.card)
            updatePageTitle()
        }.appendMenu(menuBuilder)
    }
}
