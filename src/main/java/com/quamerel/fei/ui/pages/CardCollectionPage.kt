/*
 * Shows a page's cards in a RecyclerView and handles filtering, search, layout choice, scrolling
 * and the empty or all-filtered messages. A subclass passes raw cards to setCards. getCardInfo
 * turns them into cardInfo using the feed filters and feed config, getProcessedCards narrows that
 * to processedCards, and setCardInfo hands the result to the adapter. Search mode only swaps the
 * adapter's list for the matches in processedCards, and closing search restores processedCards.
 * The binding and adapter getters throw until onCreateView and onViewCreated have filled their
 * backing fields, so nearly every other method depends on those two having run. Observers on
 * filter and config changes rebuild the processed list and the layout while the view lives.
 */
package com.quamerel.fei.ui.pages

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.cards.BaseCardView
import com.quamerel.fei.common.cards.CardCollectionAdapter
import com.quamerel.fei.common.cards.CardInfo
import com.quamerel.fei.common.cards.getCardInfo
import com.quamerel.fei.common.cards.getFeedFilterCollection
import com.quamerel.fei.common.cards.getProcessedCards
import com.quamerel.fei.common.cards.getRelevantFeedFilters
import com.quamerel.fei.common.data.store.FeedConfigEntry
import com.quamerel.fei.common.data.store.FeedFilterEntry
import com.quamerel.fei.common.data.store.FeedView
import com.quamerel.fei.common.data.store.colorTheme
import com.quamerel.fei.common.data.store.commonFeedConfigUrn
import com.quamerel.fei.common.data.store.feedConfigStore
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Actionable
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.common.widgets.EnLinkMovementMethod
import com.quamerel.fei.databinding.PageCardFeedBinding
import com.quamerel.fei.ui.components.TitleInputMethod
import kotlin.math.max
import kotlin.math.min

/**
 * Subclasses supply the menu, refresh, card-menu hooks and setupFeed, which runs last in
 * onViewCreated with the adapter and layout manager already attached.
 */
abstract class CardCollectionPage : BasePage() {

    /**
     * Keeps the last list given to setCards, even when a message is shown instead, so
     * resetExistingCards can recompute without a reload.
     */
    private var originalCards: List<Card> = emptyList()
    /**
     * An empty list here counts as "nothing loaded", and the filter and config update handlers
     * then return without doing anything.
     */
    protected var cardInfo: List<CardInfo> = emptyList()
    private var feedFilters: List<FeedFilterEntry> = emptyList()
    private var feedConfig: FeedConfigEntry? = null
    /**
     * The list the feed shows outside search; search, the scroll helpers and restoring after
     * search all read from it.
     */
    protected var processedCards: List<CardInfo> = emptyList()

    private var searchedMatchedCards: List<CardInfo>? = null

    /**
     * Backing field for binding, filled in onCreateView.
     */
    protected var tempBinding: PageCardFeedBinding? = null
    private var tempAdapter: CardCollectionAdapter? = null

    private var isInSearchMode: Boolean = false
    private var isFeedMenuOptionsEnabled: Boolean = true

    /**
     * Throws NullPointerException through !! if read before onCreateView.
     */
    protected val binding: PageCardFeedBinding
        get() = tempBinding!!

    /**
     * Throws NullPointerException through !! if read before onViewCreated has built the adapter.
     */
    protected val adapter: CardCollectionAdapter
        get() = tempAdapter!!

    /**
     * An editor callback exists only in search mode. Each typed pattern sets the adapter's pattern
     * and replaces the shown list with matches from processedCards, without scrolling.
     */
    override fun getTitleInputCallback(): TitleInputMethod? {
        return if (isInSearchMode) {
            TitleInputMethod { pattern ->
                adapter.setSearchPattern(pattern)

                val matchedCards = getSearchMatchedCards(pattern, processedCards)
                searchedMatchedCards = matchedCards
                setCardInfo(matchedCards, false, null)
            }
        } else null
    }

    /**
     * There are three cases: search mode offers only a close entry; feed options enabled offers
     * search plus the subclass menu; with feed options disabled, only the subclass menu is shown.
     */
    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        if (isFeedMenuOptionsEnabled) {
            return if (isInSearchMode) {
                MenuBuilder(activity)
                    .addCloseSearchOption(this::closeFeedSearch)
                }
            else MenuBuilder(activity)
                .addSearchFeedOption(this::openFeedSearch)
                .appendMenu(getFeedMenuOptions(activity))
        }
        else {
            return getFeedMenuOptions(activity)
        }
    }

    /**
     * Leaving focus drops search mode, and the full processedCards list goes back to the adapter.
     */
    override fun onFocusTaken() {
        super.onFocusTaken()
        clearSearch()
    }

    override fun onOrientationChange(isPortrait: Boolean) {
        safeLet(baseActivity, getLayoutManager()) { _, layoutManager ->
            val newLayoutManager = createLayoutManager()
            // Carries the old manager's saved scroll state into the new one, so the position
            // survives the switch.
            newLayoutManager.onRestoreInstanceState(layoutManager.onSaveInstanceState())
            binding.feed.layoutManager = newLayoutManager

            // The end padding is reapplied alongside the new manager.
            setFeedPaddings()

            adapter.notifyDataSetChanged()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without the container; binding is usable from here on.
        tempBinding = PageCardFeedBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        baseActivity?.apply {

            // Pull-to-refresh stays off unless a subclass calls setupRefreshingSpinner.
            disableRefreshingSpinner()
            val theme = colorTheme
            binding.feedSwipeRefresh.setBackgroundColor(theme.background)

            // Filters and config must be loaded before the adapter and layout manager, because
            // createLayoutManager and setFeedPaddings read feedConfig.
            feedFilters = getRelevantFeedFilters(pageContext)
            feedConfig = getFeedConfig()

            tempAdapter = CardCollectionAdapter(
                this,
                pageContext,
                this@CardCollectionPage
            )

            val layoutManager = createLayoutManager()

            adapter.setFeedConfig(feedConfig)

            adapter.setAlbumThumbnailImageAspectRatio(feedConfig?.albumThumbnailImageAspectRatio)
            adapter.setModifyMenuBuilder(this@CardCollectionPage::feedModifyCardMenuBuilder)
            binding.feed.adapter = adapter
            binding.feed.layoutManager = layoutManager
            // No item animator, so card changes appear without animation.
            binding.feed.itemAnimator = null

            // The comment and image counter appears only inside a thread, when the setting is on
            // and the adapter is not in preview mode.
            if (
                pageContext.threadId != null &&
                getSettings(this).shouldShowCommentAndImageCount() &&
                !adapter.displayPreview
            ) {
                binding.feedMetadataHolder.visibility = View.VISIBLE
                binding.feedMetadata.backgroundTintList = theme.componentBackgroundStateList
                binding.feedMetadata.setTextColor(theme.insightComponent)

                (layoutManager as? LinearLayoutManager)?.let { linearLayoutManager ->
                    binding.feed.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)

                            // This is -1 when no item is visible. The text shows it one-based, so
                            // index 9 of 120 comments reads "10/120 Re". The list's current manager
                            // is asked, since a config change gives the list a new one.
                            val lastVisibleIndex = ((recyclerView.layoutManager as? LinearLayoutManager) ?: linearLayoutManager).findLastVisibleItemPosition()
                            // This is the adapter's item count, so in search mode it counts only
                            // the matches.
                            val totalCommentCount = adapter.itemCount
                            val totalImageCount = adapter.getTotalImageCount()

                            // The text changes only when the adapter returns a non-null image
                            // count for that index.
                            adapter.getStaggeredImageCount(lastVisibleIndex)?.let { lastVisibleImageCount ->
                                binding.feedMetadata.text =
                                    "${lastVisibleIndex + 1}/${totalCommentCount} Re · ${lastVisibleImageCount}/${totalImageCount} Img"
                            }

                            // The bar slides with the scroll and is clamped between 0 and its
                            // height. With height 60, translationY 50 and dy 20, max(70, 0) is 70
                            // and min(70, 60) is 60; a later dy of -30 brings it to 30.
                            val newTranslationY = min(
                                // Moves metadata by dy amount, and account for real translationY and it's min value of 0
                                max(binding.feedMetadataHolder.translationY + dy, 0F),
                                // Max value of the height of the view
                                binding.feedMetadataHolder.height.toFloat(),
                            )

                            // Only update when the translation actually changes
                            if (binding.feedMetadataHolder.translationY != newTranslationY) {
                                binding.feedMetadataHolder.translationY = newTranslationY
                            }
                        }
                    })
                }
            }
            else {
                binding.feedMetadataHolder.visibility = View.GONE
            }

            // verticalScrollbarThumbDrawable exists only from API 29 (Q).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                binding.feed.verticalScrollbarThumbDrawable = ColorDrawable(theme.accent)
            }

            setFeedPaddings()

            // Unlike the counter listener, this forwards every vertical scroll to onPageScroll
            // whatever the layout manager is.
            binding.feed.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    this@CardCollectionPage.onPageScroll(dy)
                }
            })

            // A notice that arrives before any cards are loaded returns early in the handler,
            // because cardInfo is still empty.
            model.lastFeedFilterModificationTime.observe(viewLifecycleOwner) {
                onFeedFilterUpdate()
            }

            model.lastFeedConfigModificationTime.observe(viewLifecycleOwner) {
                onFeedConfigUpdate()
            }

            // Called last so that the subclass sees a fully wired list, adapter and layout
            // manager.
            setupFeed(this, binding.feed, binding.feedSwipeRefresh, adapter, layoutManager)
        }
    }

    /**
     * Outside a thread, null is returned and the actionable goes no further.
     */
    override fun onActionable(actionable: Actionable): Actionable? {
        // Actionables are only passed through inside a thread
        return if (pageContext.threadId == null) {
            null
        } else actionable
    }

    /**
     * In search mode, back closes search and reports the press as handled; otherwise it is left to
     * the caller.
     */
    override fun onBackPress(): Boolean {
        if (isInSearchMode) {
            clearSearch()
            updateMenu()
            updatePageTitle()
            return true
        }
        return false
    }

    override fun afterActionable() {
        super.afterActionable()
        updateMenu()
    }

    protected fun showFeedMenuOptions() {
        isFeedMenuOptionsEnabled = true
        updateMenu()
    }

    protected fun hideFeedMenuOptions() {
        isFeedMenuOptionsEnabled = false
        updateMenu()
    }

    /**
     * Closes search first so the adapter is back on processedCards, with the menu and title
     * updated, before the spinner shows.
     */
    protected fun showRefreshing() {
        if (isInSearchMode) {
            clearSearch()
            updateMenu()
            updatePageTitle()
        }

        binding.feedSwipeRefresh.isRefreshing = true
    }

    protected fun hideRefreshing() {
        binding.feedSwipeRefresh.isRefreshing = false
    }

    /**
     * Non-FEED pages still get the message view, only with empty text, so the list is hidden.
     */
    private fun showNoCommentMessage() {
        if (pageContext.pageType != PageType.FEED) {
            showMessage("")
            return
        }
        else {
            showMessage(
                if (pageContext.threadId == null)
                "No threads found."
                else "No comments found."
            )
        }
    }

    private fun showAllFilteredMessage() {
        if (pageContext.pageType != PageType.FEED) {
            showMessage("")
            return
        }
        else {
            showMessage(
                if (pageContext.threadId == null)
                    "All threads are filtered."
                else "All comments are filtered."
            )
        }
    }

    /**
     * Does nothing without an activity.
     */
    protected fun showMessage(message: String) {
        if (baseActivity != null)
            showMessage(BetterTextBuilder(baseActivity!!).append(message))
    }

    /**
     * The message replaces both the list and the progress spinner.
     */
    protected fun showMessage(builder: BetterTextBuilder) {
        getMessage().apply {
            text = builder.build()
            visibility = View.VISIBLE
            movementMethod = EnLinkMovementMethod.getInstance()
        }

        binding.feed.visibility = View.GONE
        binding.feedMessage.visibility = View.VISIBLE
        binding.feedProgressSpinner.visibility = View.GONE
    }

    private fun showCards() {
        binding.feed.visibility = View.VISIBLE
        binding.feedMessage.visibility = View.GONE
        binding.feedProgressSpinner.visibility = View.GONE
    }

    protected fun removeCardFromFeed(card: Card) {
        adapter.removeCard(card)
    }

    /**
     * Stores the cards, rebuilds cardInfo and processedCards, and then takes one of three paths.
     * If 5 cards all fail the filters, cardInfo has 5 and processedCards 0, so the all-filtered
     * message shows. If cardInfo is empty, the no-items message shows. Otherwise the adapter is
     * updated only when forced or when didCardsChange reports a change, and the list is shown.
     */
    protected fun setCards(
        cards: List<Card>,
        scrollToTop: Boolean = true,
        startAtId: String? = null,
        forceUpdateFeed: Boolean = false
    ) {
        // Without an activity, not even originalCards is updated.
        val baseActivity = baseActivity ?: return

        originalCards = cards

        cardInfo = getCardInfo(baseActivity, pageContext, feedConfig, feedFilters, originalCards)
        processedCards = getProcessedCards(baseActivity, pageContext, feedConfig, cardInfo)

        // If all cards are filtered out, show message
        if (processedCards.isEmpty() && cardInfo.isNotEmpty()) {
            showAllFilteredMessage()
            return
        }
        // If no cards are loaded at all, show message
        else if (cardInfo.isEmpty()) {
            showNoCommentMessage()
            return
        }

        // If we force update or cards have changed
        // then update the cards
        if (
            forceUpdateFeed ||
            adapter.didCardsChange(processedCards) ||
            cards.isEmpty()
        ) {
            setCardInfo(processedCards, scrollToTop, startAtId)
        }

        showCards()
    }

    /**
     * Reapplies the current filters and config to originalCards. Unlike setCards, it always pushes
     * the result to the adapter and never scrolls.
     */
    fun resetExistingCards() {
        val baseActivity = baseActivity ?: return

        cardInfo = getCardInfo(baseActivity, pageContext, feedConfig, feedFilters, originalCards)
        processedCards = getProcessedCards(baseActivity, pageContext, feedConfig, cardInfo)

        // If all cards are filtered out, show message
        if (processedCards.isEmpty() && cardInfo.isNotEmpty()) {
            showAllFilteredMessage()
            return
        }
        // If no cards are loaded at all, show message
        else if (cardInfo.isEmpty()) {
            showNoCommentMessage()
            return
        }

        setCardInfo(processedCards, false, null)
        showCards()
    }

    /**
     * Enables pull-to-refresh in the theme colours; each pull calls refreshFeed(true).
     */
    protected fun setupRefreshingSpinner() {
        if (baseActivity == null)
            return

        binding.feedSwipeRefresh.apply {
            isEnabled = true
            setColorSchemeColors(colorTheme.accent)
            setProgressBackgroundColorSchemeColor(
                colorTheme.componentBackground
            )
            setOnRefreshListener {
                refreshFeed(true)
            }
        }
    }

    private fun disableRefreshingSpinner() {
        binding.feedSwipeRefresh.apply {
            isEnabled = false
        }
    }

    /**
     * Sets the adapter's cards, then scrolls to the first card whose commentId equals startAtId.
     * If startAtId is given but not found, there is no scroll at all, even with scrollToTop true;
     * only a null startAtId lets scrollToTop go to position 0.
     */
    private fun setCardInfo(cards: List<CardInfo>, scrollToTop: Boolean, startAtId: String?) {
        adapter.cards = cards

        var startAtIdPosition = -1

        if (startAtId != null) {
            var index = 0
            for (item in cards) {
                if (item.card.commentId == startAtId) {
                    startAtIdPosition = index
                    break
                }
                index++
            }
        }

        if (startAtIdPosition != -1 && startAtIdPosition >= 0 &&  startAtIdPosition < cards.size) {
            binding.feed.layoutManager?.scrollToPosition(startAtIdPosition)
        }
        else if (startAtId == null && scrollToTop) {
            binding.feed.layoutManager?.scrollToPosition(0)
        }
    }

    protected fun scrollToNewComment() {
        if (baseActivity == null)
            return

        // A lastCommentReplyCount of 12 gives index 13. That index is used only if processedCards
        // has at least 14 entries.
        val scrollToIndex = pageContext.lastCommentReplyCount?.toInt()?.plus(1)

        // If we have a new comment and a new comment index position
        if (scrollToIndex != null && processedCards.indices.contains(scrollToIndex)) {
            // Scroll to the new comment
            (binding.feed.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                scrollToIndex,
                0
            )
        }
    }

    /**
     * Does nothing on an empty list.
     */
    protected fun scrollToTop() {
        if (processedCards.isNotEmpty()) {
            binding.feed.scrollToPosition(0)
        }
    }

    protected fun scrollToBottom() {
        if (processedCards.isNotEmpty()) {
            binding.feed.scrollToPosition(processedCards.lastIndex)
        }
    }

    /**
     * Finds the first processed card with this commentId, scrolls it to the top and marks it as
     * the adapter's new-comment focus; this only happens with a LinearLayoutManager-based manager.
     */
    protected fun scrollToId(id: String) {
        var newCommentPosition = -1

        var index = 0
        for (item in processedCards) {
            if (item.card.commentId == id) {
                newCommentPosition = index
                break
            }
            index++
        }

        // If we have a new comment position
        if (newCommentPosition >= 0 && newCommentPosition < processedCards.size) {
            (binding.feed.layoutManager as? LinearLayoutManager)?.let { linearLayoutManager ->
                linearLayoutManager.scrollToPositionWithOffset(newCommentPosition, 0)
                processedCards[newCommentPosition].card.commentId?.let { adapter.setNewCommentFocusId(it) }
            }
        }
    }

    /**
     * Opens an album page for the given thread on the same source.
     */
    protected fun openAlbum(source: Source, boardId: String, threadId: String) {
        PageContextBuilder(PageType.ALBUM, source).apply {
            this.boardId = boardId
            this.threadId = threadId
        }.let {
            baseActivity?.openPage(it.build())
        }
    }

    protected fun showProgressSpinner() {
        binding.feedProgressSpinner.visibility = View.VISIBLE
    }

    protected fun hideProgressSpinner() {
        binding.feedProgressSpinner.visibility = View.GONE
    }

    protected fun updateLayoutManager() {
        binding.feed.layoutManager = createLayoutManager()
    }

    /**
     * Only the end padding changes; left, top and bottom keep their values. Catalog lists subtract
     * 1.5 from their dimension, album lists 0.5, and regular and enlarged lists use 0. Without a
     * feed config, album pages get the album padding and all others 0.
     */
    private fun setFeedPaddings() {
        val baseActivity = baseActivity ?: return

        val newEndPadding = feedConfig?.let {
            when (it.feedView) {
                FeedView.CATALOG_LIST -> {
                    val endPadding = baseActivity.resources.getDimension(R.dimen.feed_catalog_end_padding)
                    roundNegativePadding(endPadding, 1.5F)
                }
                FeedView.REGULAR_LIST, FeedView.ENLARGED_LIST -> 0
                FeedView.ALBUM_LIST -> {
                    val endPadding = baseActivity.resources.getDimension(R.dimen.feed_album_end_padding)
                    roundNegativePadding(endPadding, 0.5F)
                }
                FeedView.STAGGERED_ALBUM_LIST -> {
                    val endPadding = baseActivity.resources.getDimension(R.dimen.feed_album_end_padding)
                    roundNegativePadding(endPadding, 0.5F)
                }
            }
        } ?: if (pageContext.pageType == PageType.ALBUM) {
            val endPadding = baseActivity.resources.getDimension(R.dimen.feed_album_end_padding)
            roundNegativePadding(endPadding, 0.5F)
        } else {
            0
        }

        binding.feed.setPadding(
            binding.feed.paddingLeft,
            binding.feed.paddingTop,
            newEndPadding,
            binding.feed.paddingBottom
        )
    }

    /**
     * The cases are: staggered album gets a staggered grid with album column counts; album list
     * gets a grid; catalog outside a thread gets a staggered grid with feed column counts;
     * everything else is linear. Without a config, an album page inside a thread gets a grid sized
     * from the settings.
     */
    private fun createLayoutManager(): RecyclerView.LayoutManager {
        return baseActivity?.let { baseActivity ->
            if (feedConfig != null) {
                feedConfig?.let { feedConfig ->
                    if (feedConfig.feedView == FeedView.STAGGERED_ALBUM_LIST) {
                        if (isPortrait()) {
                            StaggeredGridLayoutManager(
                                feedConfig.feedPortraitAlbumColumnCount, StaggeredGridLayoutManager.VERTICAL
                            )
                        } else {
                            StaggeredGridLayoutManager(
                                feedConfig.feedLandscapeAlbumColumnCount,
                                StaggeredGridLayoutManager.VERTICAL
                            )
                        }
                    } else if (feedConfig.feedView == FeedView.ALBUM_LIST) {
                        if (isPortrait()) {
                            GridLayoutManager(context, feedConfig.feedPortraitAlbumColumnCount)
                        } else {
                            GridLayoutManager(context, feedConfig.feedLandscapeAlbumColumnCount)
                        }
                    } else if (pageContext.threadId == null && feedConfig.feedView == FeedView.CATALOG_LIST) {
                        StaggeredGridLayoutManager(
                            if (isPortrait()) {
                                feedConfig.feedPortraitColumnCount
                            } else {
                                feedConfig.feedLandscapeColumnCount
                            }, StaggeredGridLayoutManager.VERTICAL
                        )
                    } else {
                        LinearLayoutManager(baseActivity)
                    }
                }
            } else pageContext.let { pageContext ->
                if (pageContext.pageType == PageType.ALBUM && pageContext.threadId != null) {
                    if (isPortrait()) {
                        GridLayoutManager(
                            context,
                            getSettings(baseActivity).getCommentAlbumPortraitColumnCount().toInt()
                        )
                    } else {
                        GridLayoutManager(
                            context,
                            getSettings(baseActivity).getCommentAlbumLandscapeColumnCount().toInt()
                        )
                    }
                } else {
                    LinearLayoutManager(baseActivity)
                }
            }
        } ?: LinearLayoutManager(baseActivity)
    }

    /**
     * Clears any old pattern; the adapter keeps showing processedCards until the first pattern is
     * typed.
     */
    protected fun openFeedSearch() {
        isInSearchMode = true
        adapter.clearSearchPattern()
        updatePageTitle()
        updateMenu()
    }

    internal fun closeFeedSearch() {
        clearSearch()
        updatePageTitle()
        updateMenu()
    }

    /**
     * The adapter's list is restored only when search was actually active; the flag is cleared
     * either way.
     */
    private fun clearSearch() {
        if (isInSearchMode) {
            adapter.clearSearchPattern()
            setCardInfo(processedCards, false, null)
        }
        isInSearchMode = false
    }

    /**
     * Does a case-insensitive substring match on the three texts and on the highlight and
     * minimized tags, and keeps the original order. "Cat" matches a title "concatenate", and an
     * empty pattern matches every card.
     */
    private fun getSearchMatchedCards(searchPattern: String, cards: List<CardInfo>): List<CardInfo> {
        val matchedCards = mutableListOf<CardInfo>()

        for (card in cards) {
            if (
                card.titleText.contains(searchPattern, ignoreCase = true) ||
                card.commentText.contains(searchPattern, ignoreCase = true) ||
                card.headlineText.contains(searchPattern, ignoreCase = true) ||
                card.filterCollection.highlightTags.any { it.contains(searchPattern, ignoreCase = true) } ||
                card.filterCollection.minimizedTags.any { it.contains(searchPattern, ignoreCase = true) }
            ) {
                matchedCards.add(card)
            }
        }

        return matchedCards
    }

    abstract fun getFeedMenuOptions(activity: BaseActivity): MenuBuilder
    open fun allowFeedRefresh() = true
    abstract fun refreshFeed(showSpinner: Boolean)
    abstract fun setupFeed(
        activity: BaseActivity,
        feedView: RecyclerView,
        refreshView: SwipeRefreshLayout,
        adapter: CardCollectionAdapter,
        layoutManager: RecyclerView.LayoutManager
    )
    abstract fun feedModifyCardMenuBuilder(cardInfo: CardInfo, cardView: BaseCardView, menuBuilder: MenuBuilder, updateCallback: () -> Unit): MenuBuilder
    override fun isActionBarScrollable(): Boolean { return true }

    /**
     * Opens the feed config page for this board, passing on the source and the calling page type.
     */
    protected fun configureFeed() {
        baseActivity?.let {
            val builder = PageContextBuilder(PageType.FEED_CONFIG, pageContext.source)
            builder.boardId = pageContext.boardId
            builder.callerPageType = pageContext.pageType
            it.openPage(builder.build())
        }
    }

    /**
     * Recomputes only each card's filter collection against the fresh filters, keeping its texts,
     * pin flag and index. It then reprocesses the cards and jumps to the top.
     */
    private fun onFeedFilterUpdate() {
        if (cardInfo.isEmpty()) {
            return
        }

        feedFilters = getRelevantFeedFilters(pageContext)

        cardInfo = cardInfo.map {
            CardInfo(
                it.card,
                it.headlineText,
                it.titleText,
                it.commentText,
                it.isPinnedByUser,
                getFeedFilterCollection(
                    pageContext = pageContext,
                    feedFilters = feedFilters,
                    feedConfig = feedConfig,
                    card = it.card,
                    titleText = it.titleText,
                    commentText = it.commentText
                ),
                it.absoluteIndex
            )
        }

        val baseActivity = baseActivity
        processedCards = if (baseActivity == null) {
            emptyList()
        } else getProcessedCards(baseActivity, pageContext, feedConfig, cardInfo) ?: emptyList()

        adapter.cards = processedCards
        binding.feed.scrollToPosition(0)
        // The list and the message follow the new filters either way.
        if (processedCards.isEmpty()) showAllFilteredMessage() else showCards()
    }

    /**
     * Reloads the config and rebuilds the layout manager, padding and adapter settings, since the
     * view type or column counts may have changed. cardInfo itself is reused rather than rebuilt.
     */
    private fun onFeedConfigUpdate() {
        // Nothing to update when no cards are loaded
        if (cardInfo.isEmpty()) {
            return
        }

        feedConfig = getFeedConfig()

        val baseActivity = baseActivity
        processedCards = if (baseActivity == null) {
            emptyList()
        } else getProcessedCards(baseActivity, pageContext, feedConfig, cardInfo) ?: emptyList()

        binding.feed.layoutManager = createLayoutManager()
        setFeedPaddings()

        adapter.setFeedConfig(feedConfig)
        adapter.setAlbumThumbnailImageAspectRatio(feedConfig?.albumThumbnailImageAspectRatio)
        adapter.cards = processedCards
        binding.feed.scrollToPosition(0)
        if (processedCards.isEmpty()) showAllFilteredMessage() else showCards()
    }

    private fun getLayoutManager(): RecyclerView.LayoutManager? {
        return binding.feed.layoutManager
    }

    private fun getMessage(): TextView {
        return binding.feedMessage
    }

    /**
     * Archive pages and pages inside a thread get no config. Otherwise the page's own config is
     * used, falling back to the common config when there is no URN or no config for it. A missing
     * store gives null.
     */
    private fun getFeedConfig(): FeedConfigEntry? {
        val configStore = feedConfigStore
        // Check if configStore is null
        if (configStore != null) {
            return if (
                pageContext.pageType == PageType.ARCHIVE ||
                pageContext.threadId != null
            ) null
            else configStore.getFeedConfigUrn(
                pageContext
            )?.let { urn ->
                configStore.getConfig(urn)
            } ?: configStore.getConfig(commonFeedConfigUrn)
        }
        else return null
    }

    /**
     * Subtracts the offset, then truncates toward zero: 16.0 with 1.5 gives 14, and 1.0 with 1.5
     * gives -0.5, which becomes 0.
     */
    private fun roundNegativePadding(padding: Float, offset: Float): Int {
        return (padding - offset).toInt()
    }
}
