/*
 * Shows the blocked threads of the current board as a read-only card feed and lets the user
 * unblock one thread or clear the whole list. Cards are loaded only through setupBlockedFeed,
 * which runs when the feed is set up, when an actionable asks for a refresh, and after a clear.
 * Pull-to-refresh is switched off. Unblocking a single card changes the store and removes the card
 * locally, without fetching again.
 */
package com.quamerel.fei.ui.pages

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.cards.BaseCardView
import com.quamerel.fei.common.cards.CardCollectionAdapter
import com.quamerel.fei.common.cards.CardInfo
import com.quamerel.fei.common.data.store.blockedThreadStore
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.DialogMessage
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Actionable
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.services.fetchFeedCards

class BlockedThreadPage : CardCollectionPage() {

    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity)
            .append("/${pageContext.boardId}/blocked")
    }

    override fun getFeedMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
            .addClearBlockedThreadOption(::removeAllBlockedThreadsByBoardId)
    }

    override fun setupFeed(
        activity: BaseActivity,
        feedView: RecyclerView,
        refreshView: SwipeRefreshLayout,
        adapter: CardCollectionAdapter,
        layoutManager: RecyclerView.LayoutManager
    ) {
        // The view, adapter and layout manager arguments are not used; the fetched cards go in
        // through setCards.
        setupBlockedFeed(activity)
    }

    override fun onActionable(actionable: Actionable): Actionable? {
        // Reloads only when the actionable asks for it. Returning null in every case means no
        // actionable is passed back.
        if (actionable.needRefresh) {
            baseActivity?.run {
                setupBlockedFeed(this)
            }
        }
        return null
    }

    /**
     * With an empty refresh and false here, swiping cannot reload the feed, so every reload goes
     * through setupBlockedFeed.
     */
    override fun refreshFeed(showSpinner: Boolean) {}
    override fun allowFeedRefresh(): Boolean {return false}

    override fun feedModifyCardMenuBuilder(
        cardInfo: CardInfo,
        cardView: BaseCardView,
        menuBuilder: MenuBuilder,
        updateCallback: () -> Unit
    ): MenuBuilder {
        val card = cardInfo.card
        // Adds an unblock entry ahead of the incoming menu only when the card is not hidden by its
        // filter. With no activity, or for a hidden card, the incoming menu is returned unchanged.
        return baseActivity?.let { activity ->
            if (!cardInfo.filterCollection.isHidden) {
                MenuBuilder(activity)
                    .addUnblockThreadOption {
                        removeThreadFromBlockedFeed(card)
                    }
                    .appendMenu(menuBuilder)
            } else menuBuilder
        } ?: menuBuilder
    }

    private fun setupBlockedFeed(activity: BaseActivity) {
        // The fetch is wrapped in safeLet over the store and the board id. A null payload clears
        // the feed with an empty list instead of keeping stale cards.
        safeLet(blockedThreadStore, pageContext.boardId) { store, boardId ->
            fetchFeedCards(activity, pageContext, true) { cardPayload ->
                setCards(cardPayload?.cards ?: emptyList())
            }
        }
    }

    private fun removeThreadFromBlockedFeed(card: Card) {
        // The store is updated first, and then the card is dropped from the adapter, so the list
        // changes without another fetch.
        blockedThreadStore?.unblock(card)
        removeCardFromFeed(card)
    }

    internal fun removeAllBlockedThreadsByBoardId() {
        // Asks for confirmation first. "No" does nothing. Confirming deletes every blocked entry
        // for the board and then reloads the feed. With a null board id, nothing is deleted.
        baseActivity?.let { activity ->
            DialogMessage(activity,
                    BetterTextBuilder(activity)
                            .append("Blocked entries are automatically cleaned up by the app. " +
                                    "There is no need to manually manage the number of blocked entries."))
                    .setNegativeCallback("No") {

                    }
                    .setPositiveCallback("Clear Blocked Anyway") {
                        pageContext.boardId?.let { boardId ->
                            blockedThreadStore?.deleteAllBlockedThreadsByBoardId(boardId)
                            setupBlockedFeed(activity)
                        }
                    }
                    .show()
        }
    }
}
