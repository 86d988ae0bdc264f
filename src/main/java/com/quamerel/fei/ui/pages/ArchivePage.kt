/*
 * Shows a board's archive as a list of cards, fetched once when the feed is set up and again only
 * when an actionable asks for a refresh. setupFeed shows the spinner and starts setupArchiveFeed,
 * which loads the archive on the IO dispatcher, turns each entry into a Card, hands the list to
 * setCards and stores it in cards. The page title reads that stored list to show a count. The feed
 * menu and the per-card menu add no entries.
 */
package com.quamerel.fei.ui.pages

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.cards.BaseCardView
import com.quamerel.fei.common.cards.CardCollectionAdapter
import com.quamerel.fei.common.cards.CardInfo
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Actionable
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.CardBuilder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ArchivePage : CardCollectionPage() {

    /**
     * Holds the last list that loaded. It keeps its old value when a fetch fails, so the title
     * count does not drop to zero on an error.
     */
    private var cards = listOf<Card>()

    override fun getFragmentName(activity: BaseActivity) = BetterTextBuilder(activity)
            .append("/${pageContext.boardId}/archive")
            .apply {
                // The count is shown only when there are cards, for example "/b/archive" followed
                // by a dot divider and "12" after twelve entries load.
                if (cards.isNotEmpty())
                    appendDotDivider().append(cards.size.toString())
            }

    override fun getFeedMenuOptions(activity: BaseActivity) = MenuBuilder(activity)

    override fun setupFeed(
        activity: BaseActivity,
        feedView: RecyclerView,
        refreshView: SwipeRefreshLayout,
        adapter: CardCollectionAdapter,
        layoutManager: RecyclerView.LayoutManager
    ) {
        // The spinner is shown only here, so a reload started from onActionable runs without a
        // spinner. setupArchiveFeed hides it on success, on a null result and on an exception.
        showProgressSpinner()
        setupArchiveFeed(activity)
    }

    /**
     * Pull-to-refresh does nothing here. Reloading happens only through onActionable with
     * needRefresh.
     */
    override fun refreshFeed(showSpinner: Boolean) {}

    override fun onActionable(actionable: Actionable): Actionable? {
        // A block request wins over a refresh when both are set. Null is returned instead of
        // passing the actionable on, as BasePage's default does.
        if (actionable.blockThreadId != null) {
            adapter.blockContentByThreadId(actionable.blockThreadId)
        } else if (actionable.needRefresh) {
            // The reload is skipped when the page is no longer attached to an activity.
            baseActivity?.let { setupArchiveFeed(it) }
        }
        return null
    }

    private fun setupArchiveFeed(activity: BaseActivity) {
        scope.launch {
            try {
                // Only the fetch runs on the IO dispatcher. Building the cards and updating the
                // view run back on the scope's dispatcher.
                val archive = withContext(Dispatchers.IO) {
                    pageContext.source.app.getArchiveFeed(
                        activity,
                        pageContext
                    )
                }
                if (archive != null) {
                    cards = archive.map {
                        CardBuilder()
                            .apply {
                                source = pageContext.source
                                boardId = pageContext.boardId
                                threadId = it.threadId
                                // Each card uses its thread id as its comment id as well.
                                commentId = it.threadId
                                title = it.title
                                comment = it.comment
                            }
                            .build()
                    }
                    setCards(cards)
                } else {
                    showMessage(
                        BetterTextBuilder(activity)
                            .append("Failed to fetch archive.")
                            .build().toString()
                    )
                }
                hideProgressSpinner()
                // The title is refreshed only on success, so that the new count appears. Neither
                // failure path touches the title.
                updatePageTitle()
            } catch (ignore: Exception) {
                showMessage(
                    BetterTextBuilder(activity)
                        .append("Failed to fetch archive.")
                        .build().toString()
                )
                hideProgressSpinner()
            }
        }
    }

    override fun feedModifyCardMenuBuilder(
        cardInfo: CardInfo,
        cardView: BaseCardView,
        menuBuilder: MenuBuilder,
        updateCallback: () -> Unit
    ) = menuBuilder
}
