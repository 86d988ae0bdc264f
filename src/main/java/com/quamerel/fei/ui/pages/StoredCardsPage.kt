package com.quamerel.fei.ui.pages

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.cards.BaseCardView
import com.quamerel.fei.common.cards.CardCollectionAdapter
import com.quamerel.fei.common.cards.CardInfo
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.PageContextBuilder

/**
 * A card feed read from a local store instead of the board: bookmarks, own posts and history.
 * The list is read again whenever the page comes back into view, since opening a thread changes
 * the stores.
 */
abstract class StoredCardsPage : CardCollectionPage() {

    abstract val title: String

    abstract fun getStoredCards(): List<Card>

    /**
     * Whether a thread opened from here is recorded in history again.
     */
    open fun saveOpenedThreadToHistory(activity: BaseActivity): Boolean = true

    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity).append(title).apply {
            if (cardInfo.isNotEmpty()) appendDotDivider().append("${cardInfo.size}")
        }
    }

    override fun setupFeed(
        activity: BaseActivity,
        feedView: RecyclerView,
        refreshView: SwipeRefreshLayout,
        adapter: CardCollectionAdapter,
        layoutManager: RecyclerView.LayoutManager
    ) {
        adapter.onCardClickCallback = { card, lastReplyCommentCount -> openThread(card, lastReplyCommentCount) }
        setupRefreshingSpinner()
        // Tracked-thread updates arrive while the page is open; onResume covers the first load.
        activity.model.lastBookmarkModificationTime.observe(viewLifecycleOwner) {
            if (isResumed) refreshFeed(false)
        }
    }

    override fun onResume() {
        super.onResume()
        refreshFeed(false)
    }

    override fun refreshFeed(showSpinner: Boolean) {
        setCards(getStoredCards(), scrollToTop = false)
        hideRefreshing()
        updatePageTitle()
    }

    override fun feedModifyCardMenuBuilder(
        cardInfo: CardInfo,
        cardView: BaseCardView,
        menuBuilder: MenuBuilder,
        updateCallback: () -> Unit
    ): MenuBuilder = menuBuilder

    /**
     * Opens the card's thread at the card, so an own reply is shown where it was posted.
     */
    private fun openThread(card: Card, lastReplyCommentCount: Long?) {
        val activity = baseActivity ?: return
        safeLet(card.source, card.boardId, card.threadId) { source, boardId, threadId ->
            activity.openPage(PageContextBuilder(PageType.FEED, source).apply {
                this.boardId = boardId
                this.threadId = threadId
                startAtId = card.commentId?.takeIf { it != threadId }
                lastCommentReplyCount = lastReplyCommentCount
                saveThreadToHistory = saveOpenedThreadToHistory(activity)
            }.build())
        }
    }
}
