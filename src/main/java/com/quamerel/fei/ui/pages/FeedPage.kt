/*
 * Shows a board's catalog, or a single thread when the page context holds a thread id, as a list
 * of cards. setupFeed starts the first load from the cache. Every later load goes through
 * refreshFeed into loadFeed without the cache, whether it comes from the menu, a fab, the
 * auto-refresh countdown, an actionable or an error retry. loadFeed's callback sets the cards and
 * then rebuilds the spinners, title, menu and fabs, so the parts that depend on the card count
 * follow each load. isFirstLoad is the only state kept across loads.
 */
package com.quamerel.fei.ui.pages

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.adapter.Fab
import com.quamerel.fei.common.cards.BaseCardView
import com.quamerel.fei.common.cards.CardCollectionAdapter
import com.quamerel.fei.common.cards.CardInfo
import com.quamerel.fei.common.cards.getErrorMessage
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.helpers.saveCardToHistory
import com.quamerel.fei.common.helpers.updateBookmarkOnView
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Actionable
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.services.fetchFeedCards
import com.quamerel.fei.common.services.isThreadArchived
import com.quamerel.fei.common.settings.getSettings

/**
 * A board's catalog, or one thread when the page context has a thread id.
 */
class FeedPage : CardCollectionPage() {

    private val isThread: Boolean
        get() = pageContext.threadId != null

    /**
     * Only the first load jumps to startAtId; refreshes keep the reader where they are.
     */
    private var isFirstLoad = true

    /**
     * The title is "/board/" in a catalog or "/board/thread" in a thread, followed by a dot
     * divider and the card count once cards exist; for example "/g/123", then a divider, then
     * "57".
     */
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        val path = if (isThread) "/${pageContext.boardId}/${pageContext.threadId}" else "/${pageContext.boardId}/"
        return BetterTextBuilder(activity).append(path).apply {
            if (cardInfo.isNotEmpty()) appendDotDivider().append("${cardInfo.size}")
        }
    }

    override fun getFeedMenuOptions(activity: BaseActivity): MenuBuilder {
        val menuBuilder = MenuBuilder(activity)
        if (isThread) {
            // An archived thread takes no replies.
            if (pageContext.threadId?.let { isThreadArchived(it) } != true) {
                menuBuilder.addReplyOption(::openPostCompose)
            }
            menuBuilder
                .addViewAlbumOption(::openThreadAlbum)
                .addScrollToTopOption(::scrollToTop)
            // This option depends on the card count, so it only stays current because loadFeed
            // calls updateMenu after every load.
            if (hasNewComments()) {
                menuBuilder.addScrollToNewCommentOption(::scrollToNewComment)
            }
            menuBuilder.addScrollToBottomOption(::scrollToBottom)
        } else {
            menuBuilder
                .addPostThreadOption(::openPostCompose)
                .addFeedConfigOption(::configureFeed)
                .addArchiveOption { openBoardPage(PageType.ARCHIVE) }
                .addShowHiddenThreadsOption { openBoardPage(PageType.BLOCKED_THREAD_FEED) }
                .addScrollToTopOption(::scrollToTop)
                .addScrollToBottomOption(::scrollToBottom)
        }
        // Refresh is the last entry in both menus; it shows the refresh indicator itself because
        // refreshFeed is called with false.
        return menuBuilder.addRefreshOption {
            showRefreshing()
            refreshFeed(false)
        }
    }

    /**
     * The bottom buttons the feed settings switch on, in the order the settings page lists them.
     */
    override fun getFabs(activity: BaseActivity): List<Fab> {
        val settings = getSettings(activity)
        val fabs = mutableListOf<Fab>()

        if (settings.shouldShowSearchFeedFab()) {
            fabs.add(Fab(R.drawable.round_search_24) { openFeedSearch() })
        }
        if (settings.shouldShowFeedEditFab()) {
            fabs.add(Fab(R.drawable.round_edit_24) { openPostCompose() })
        }
        // In a thread with auto refresh on, the countdown button replaces the plain refresh button
        // even when that one is switched on; a catalog never gets the countdown.
        if (isThread && settings.isAutoRefreshEnabled()) {
            // Refreshes when the countdown ends; a tap restarts the countdown and refreshes now.
            fabs.add(Fab(settings.getAutoRefreshWaitTime(), { refreshFeed(false) }) {
                showRefreshing()
                refreshFeed(false)
            })
        } else if (settings.shouldShowFeedRefreshFab()) {
            fabs.add(Fab(R.drawable.round_refresh_24) {
                showRefreshing()
                refreshFeed(false)
            })
        }
        if (isThread && settings.shouldShowAlbumFab()) {
            fabs.add(Fab(R.drawable.round_photo_library_24) { openThreadAlbum() })
        }
        // Like the menu option, this button comes and goes as loadFeed calls updateFabs after each
        // load.
        if (isThread && settings.shouldShowFeedGoToNewFab() && hasNewComments()) {
            fabs.add(Fab(R.drawable.round_arrow_downward_24) { scrollToNewComment() })
        }
        if (settings.shouldShowScrollUpFab()) {
            fabs.add(Fab(R.drawable.round_arrow_upward_24) { scrollToTop() })
        }
        if (settings.shouldShowScrollDownFab()) {
            fabs.add(Fab(R.drawable.round_arrow_downward_24) { scrollToBottom() })
        }
        return fabs
    }

    override fun setupFeed(
        activity: BaseActivity,
        feedView: RecyclerView,
        refreshView: SwipeRefreshLayout,
        adapter: CardCollectionAdapter,
        layoutManager: RecyclerView.LayoutManager
    ) {
        // The adapter itself opens a tapped thread and a tapped image.
        setupRefreshingSpinner()
        showProgressSpinner()
        // Only this first load reads the cache; refreshFeed always passes false.
        loadFeed(activity, true)
    }

    /**
     * Nothing happens while the page has no activity; callers that pass false show the refresh
     * indicator themselves or need none.
     */
    override fun refreshFeed(showSpinner: Boolean) {
        baseActivity?.let { activity ->
            if (showSpinner) showRefreshing()
            loadFeed(activity, false)
        }
    }

    /**
     * Blocking runs first, and a needed refresh wins over scrollToId, which is then dropped; the
     * actionable is always passed on to the base class as well.
     */
    override fun onActionable(actionable: Actionable): Actionable? {
        actionable.blockThreadId?.let { adapter.blockContentByThreadId(it) }
        if (actionable.needRefresh) {
            refreshFeed(false)
        } else {
            actionable.scrollToId?.let { scrollToId(it) }
        }
        return super.onActionable(actionable)
    }

    override fun feedModifyCardMenuBuilder(
        cardInfo: CardInfo,
        cardView: BaseCardView,
        menuBuilder: MenuBuilder,
        updateCallback: () -> Unit
    ): MenuBuilder {
        // Without an activity, the card's menu is returned unchanged.
        val activity = baseActivity ?: return menuBuilder
        val card = cardInfo.card
        // Inside a live thread a comment can be answered; in the catalog a thread's album opens.
        return if (isThread) {
            // In an archived thread the given menu is returned as is; otherwise a reply option
            // quoting this card's comment id is combined with it.
            if (pageContext.threadId?.let { isThreadArchived(it) } == true) menuBuilder
            else MenuBuilder(activity).addReplyOption { openPostCompose(card.commentId) }.appendMenu(menuBuilder)
        } else {
            MenuBuilder(activity).addViewAlbumOption {
                // The album opens only when the card's source, board id and thread id are all
                // non-null.
                safeLet(card.source, card.boardId, card.threadId) { source, boardId, threadId ->
                    openAlbum(source, boardId, threadId)
                }
            }.appendMenu(menuBuilder)
        }
    }

    private fun loadFeed(activity: BaseActivity, useCache: Boolean) {
        // The callback handles three outcomes: cards, an error message, or neither.
        fetchFeedCards(activity, pageContext, useCache) { payload ->
            val cards = payload?.cards
            if (cards != null) {
                // After the first successful load, startAtId is ignored and the list is not
                // scrolled to the top, so refreshes leave the reader's position alone.
                val startAtId = if (isFirstLoad) pageContext.startAtId else null
                setCards(cards, scrollToTop = isFirstLoad, startAtId = startAtId)
                isFirstLoad = false
                // The first card of a thread is its opening post, which stands for the thread in
                // history and bookmarks.
                if (isThread) {
                    cards.firstOrNull()?.let { op ->
                        saveCardToHistory(activity, pageContext, op)
                        updateBookmarkOnView(op)
                    }
                }
            } else if (payload?.errorMessage != null) {
                // The error view's retry hands its flag straight to refreshFeed.
                showMessage(getErrorMessage(activity, pageContext, payload.errorMessage) { refreshFeed(it) })
            } else {
                // With no cards and no error message, the feed is cleared.
                setCards(emptyList())
            }
            // Whatever the outcome, spinners are hidden and the title, menu and fabs are rebuilt.
            hideRefreshing()
            hideProgressSpinner()
            updatePageTitle()
            updateMenu()
            updateFabs()
        }
    }

    /**
     * The card list includes the opening post, so a thread last seen with 10 replies had 11 cards;
     * with 12 processed cards, 12 > 11 and there are new comments. Without a stored reply count,
     * the result is false.
     */
    private fun hasNewComments(): Boolean {
        val lastCount = pageContext.lastCommentReplyCount ?: return false
        return processedCards.size > lastCount + 1
    }

    /**
     * Replies to the thread, quoting commentId when given; on a catalog it starts a new thread.
     */
    private fun openPostCompose(commentId: String? = null) {
        // Board and thread ids are copied from this page; in a catalog threadId is null, which
        // makes the compose page start a new thread.
        baseActivity?.openPage(PageContextBuilder(PageType.POST_COMPOSE, pageContext.source).apply {
            boardId = pageContext.boardId
            threadId = pageContext.threadId
            referenceId = commentId
        }.build())
    }

    private fun openThreadAlbum() {
        // This does nothing in a catalog, where the thread id is null.
        safeLet(pageContext.boardId, pageContext.threadId) { boardId, threadId ->
            openAlbum(pageContext.source, boardId, threadId)
        }
    }

    private fun openBoardPage(pageType: PageType) {
        // The archive and hidden-thread pages get only the source and board id.
        baseActivity?.openPage(PageContextBuilder(pageType, pageContext.source).apply {
            boardId = pageContext.boardId
        }.build())
    }
}
