/*
 * Shows the comments of the thread behind a media viewer as a side-panel card feed, driven by a
 * MediaViewerModel. setState must supply the model before setupFeed runs, because setupFeed reads
 * the model's cards and registers its observers there. A setting chooses between two modes: list
 * every card and scroll to the model's current comment, or list only that comment and the cards
 * that reference it, and only while the model's second page is visible. Tapping an image switches
 * the model's asset, and tapping a card opens the thread feed at that comment.
 */
package com.quamerel.fei.ui.image

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.cards.BaseCardView
import com.quamerel.fei.common.cards.CardCollectionAdapter
import com.quamerel.fei.common.cards.CardInfo
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.services.isThreadArchived
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.ui.pages.CardCollectionPage
import com.quamerel.fei.viewmodel.MediaViewerModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ThreadPreviewPage : CardCollectionPage() {
    private var model: MediaViewerModel? = null
    /**
     * Last value seen from isSecondPageVisible, used to react only to real changes and to decide
     * whether updateOnlyRelevantCards clears the list.
     */
    private var prevIsSecondPageVisible = false

    override fun feedModifyCardMenuBuilder(
        cardInfo: CardInfo,
        cardView: BaseCardView,
        menuBuilder: MenuBuilder,
        updateCallback: () -> Unit
    ): MenuBuilder {
        val activity = baseActivity
        val card = cardInfo.card
        val threadId = card.threadId
        // A reply entry is offered when the thread has no id or is not archived, and only with an
        // activity; it is placed ahead of the incoming menu entries.
        return if ((threadId == null || !isThreadArchived(threadId)) && activity != null) {
            MenuBuilder(activity)
                .addReplyOption { openCommentSubmission(card) }
                .appendMenu(menuBuilder)
        } else {
            menuBuilder
        }
    }

    override fun getFeedMenuOptions(activity: BaseActivity): MenuBuilder = MenuBuilder(activity)

    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder =
        BetterTextBuilder(activity).append("")

    override fun setupFeed(
        activity: BaseActivity,
        feedView: RecyclerView,
        refreshView: SwipeRefreshLayout,
        adapter: CardCollectionAdapter,
        layoutManager: RecyclerView.LayoutManager
    ) {
        adapter.displayPreview = true
        adapter.openImageViewer =
            { card -> onImageClickHandler(card) }
        adapter.onCardClickCallback = { card, lastReplyCommentCount -> onCardClickHandler(card, lastReplyCommentCount) }

        // With filtering off, the full card list is loaded once here; with filtering on, cards
        // arrive only through updateOnlyRelevantCards.
        if (!getSettings(activity).shouldFilterForRelevantCommentsInSidePanel()) {
            model?.cards?.value?.map { it.card }?.let { setCards(it) }
        }
        model?.currentCommentId?.observe(viewLifecycleOwner) { onCommentIdUpdate() }
        model?.isSecondPageVisible?.observe(viewLifecycleOwner) { isSecondPageVisible ->

            if (prevIsSecondPageVisible != isSecondPageVisible) {
                prevIsSecondPageVisible = isSecondPageVisible

                if (getSettings(activity).shouldFilterForRelevantCommentsInSidePanel()) {
                    scope.launch {
                        updateOnlyRelevantCards()
                    }
                }
            }
        }

        setupRefreshingSpinner()
    }

    override fun allowFeedRefresh(): Boolean = true

    override fun refreshFeed(showSpinner: Boolean) {
        // Only writes the current time into the model's refreshTime; no loading happens in this
        // page.
        model?.refreshTime?.value = System.currentTimeMillis()
    }

    fun setState(model: MediaViewerModel) {
        this.model = model
    }

    private fun onCommentIdUpdate() {
        val activity = baseActivity ?: return
        val settings = getSettings(activity)
        // The spinner is hidden on every comment change, whichever mode follows.
        hideRefreshing()

        if (settings.shouldFilterForRelevantCommentsInSidePanel()) {
            scope.launch {
                updateOnlyRelevantCards()
            }
        } else {
            updateFeedLocation()
        }
    }

    private fun updateFeedLocation() {
        val commentId = model?.currentCommentId?.value ?: return
        scrollToId(commentId)
    }

    // Shows only the current comment and the comments that reference it
    suspend fun updateOnlyRelevantCards() {
        // The adapter is only touched on the main thread, so callers may launch this from any
        // coroutine.
        withContext(Dispatchers.Main) {
            if (!prevIsSecondPageVisible) {
                // When the panel is hidden, the list is emptied, and the assignment is skipped if
                // it is already empty.
                if (adapter.itemCount > 0) {
                    adapter.cards = listOf()
                }
                return@withContext
            }

            val filteredCards = safeLet(model?.currentCommentId?.value, model?.cards?.value)
            { commentId, cards ->
                cards.filter {
                    // For current comment 42, this keeps card 42 and every card whose referenceIds
                    // contains 42; a card with null referenceIds stays only if it is 42.
                    it.card.commentId == commentId || it.card.referenceIds?.contains(commentId) == true
                }
            }

            // When safeLet yields null because the comment id or cards are missing, the adapter
            // keeps its current cards.
            if (filteredCards != null) {
                adapter.highlightReferenceId = model?.currentCommentId?.value
                adapter.cards = filteredCards
            }
        }
    }

    fun onCardClickHandler(card: Card, lastReplyCommentCount: Long? = null) {
        // The new feed keeps this page's source, board and thread, and starts at the tapped
        // comment.
        val pageContext = PageContextBuilder(PageType.FEED, pageContext.source).run {
            boardId = pageContext.boardId
            threadId = pageContext.threadId
            startAtId = card.commentId
            build()
        }

        baseActivity?.openPage(pageContext)
    }

    fun onImageClickHandler(card: Card) {
        val currentId = model?.currentAsset?.card?.commentId
        // Tapping the image of the asset already on screen does nothing.
        if (card.commentId == currentId) {
            return
        }

        // Takes the first asset with the same comment id; if none matches, the model is left
        // unchanged.
        val newIndex = model?.assets?.value?.indexOfFirst { it?.card?.commentId == card.commentId }
            ?.takeIf { it >= 0 } ?: return

        // The flag is set before assetIndex changes, so it is already in place when anything
        // reacting to the new index runs.
        model?.preserveCommentId = true
        model?.assetIndex?.value = newIndex
    }

    private fun openCommentSubmission(card: Card) {
        // The compose page quotes the tapped comment in the same source, board and thread; a card
        // without a thread id is in this page's thread.
        safeLet(baseActivity, card.source, card.boardId, card.threadId ?: pageContext.threadId, card.commentId)
        { activity, source, boardId, threadId, commentId ->
            val pageContext = PageContextBuilder(PageType.POST_COMPOSE, source).run {
                this.boardId = boardId
                this.threadId = threadId
                referenceId = commentId
                build()
            }
            activity.openPage(pageContext)
        }
    }
}
