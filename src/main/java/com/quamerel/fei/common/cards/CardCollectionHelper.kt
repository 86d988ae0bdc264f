/*
 * Turns raw cards into display-ready CardInfo values and then filters and orders them for a feed,
 * thread, archive or blocked-thread page. getRelevantFeedFilters picks the enabled filters that
 * fit the page, getCardInfo converts each card's HTML to plain text and runs
 * getFeedFilterCollection to work out hide, minimize, highlight and pin results, and
 * getProcessedCards chains the private processor steps over those results. Call getCardInfo before
 * getProcessedCards, because every processor step reads filterCollection. The blocked and pinned
 * stores are read as shared globals and may be null, and each step treats a null store as "nothing
 * blocked" or "nothing pinned". getErrorMessage builds a separate retry message for failed loads.
 */
package com.quamerel.fei.common.cards

import android.text.Html
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.FeedConfigEntry
import com.quamerel.fei.common.data.store.FeedFilterAction
import com.quamerel.fei.common.data.store.FeedFilterEntry
import com.quamerel.fei.common.data.store.FeedOrder
import com.quamerel.fei.common.data.store.FeedView
import com.quamerel.fei.common.data.store.blockedThreadStore
import com.quamerel.fei.common.data.store.feedFilterStore
import com.quamerel.fei.common.data.store.pinnedThreadStore
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.openWebPage
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.PageContext

/**
 * Shared result with no tags, not hidden and not pinned, returned for every card whenever no
 * filters apply.
 */
val defaultFeedFilterCollection = FeedFilterCollection(
    listOf(), listOf(), false, false)

/**
 * Returns no filters when the filter store is null, so every card then gets
 * defaultFeedFilterCollection.
 */
fun getRelevantFeedFilters(pageContext: PageContext): List<FeedFilterEntry> {
    val feedFilterStore = feedFilterStore ?: return listOf()

    // Each surviving filter must target this page kind, have a name unless it hides, have patterns
    // or a regex, be enabled, and cover the board when one is set. The stable sort then moves HIDE
    // filters ahead of the others without changing their relative order.
    return feedFilterStore.allFilters.asSequence()
            .mapNotNull { feedFilterStore.getFilter(it) }
            .filter {
                // Archive pages are checked first, so an archive thread view uses
                // affectsArchiveFeed, not affectsCommendFeed.
                if (pageContext.pageType == PageType.ARCHIVE) {
                    it.affectsArchiveFeed
                } else if (pageContext.threadId == null) {
                    it.affectsThreadFeed
                } else {
                    it.affectsCommendFeed
                }
            }
            .filter { !it.name.isBlank() || it.feedFilterAction == FeedFilterAction.HIDE }
            .filter { !it.patterns.isEmpty() || it.regex != null }
            .filter { it.isEnabled }
            .filter { pageContext.boardId == null
                    || it.applicableBoardSet.contains(pageContext.boardId) }
            .filter {
                it.affectsThreadFeed
                        || it.affectsCommendFeed
                        || it.affectsArchiveFeed
            }
            .sortedBy { if (it.feedFilterAction == FeedFilterAction.HIDE) 0 else 1 }
            .toList()
}

/**
 * absoluteIndex is also passed to getHeadline, so the headline and the stored index come from the
 * same position.
 */
fun getCardInfo(
        activity: BaseActivity,
        pageContext: PageContext,
        feedConfig: FeedConfigEntry? = null,
        feedFilters: List<FeedFilterEntry>,
        cards: List<Card>): List<CardInfo> {
    // absoluteIndex is the position in the incoming list and is not changed by later sorting.
    return cards.mapIndexed { index, card ->
        val headline = getHeadline(activity, pageContext, card, feedConfig, null, index).build()
        val title = getTitle(activity, card)
        val comment = getComment(activity, card)
        // A null store or a null answer both count as not pinned.
        val isPinnedByUser =  pinnedThreadStore?.getThreadPinned(card) == true
        // Runs once per card with the same filter list, so the filters are chosen once per page,
        // not once per card.
        val filterCollection = getFeedFilterCollection(pageContext, feedFilters, feedConfig, card, title, comment)
        CardInfo(
                card = card,
                headlineText = headline,
                titleText = title,
                commentText = comment,
                isPinnedByUser = isPinnedByUser,
                filterCollection = filterCollection,
                absoluteIndex = index)
    }
}

fun getTitle(activity: BaseActivity, card: Card): String {
    // Flag 0 is Html.FROM_HTML_MODE_LEGACY, and the result is plain text with tags and entities
    // resolved, so filters match what the user reads; a null title becomes an empty string.
    return card.title?.let { Html.fromHtml(it, 0).toString() } ?: ""
}

fun getComment(activity: BaseActivity, card: Card): String {
    return card.comment?.let { Html.fromHtml(it, 0).toString() } ?: ""
}

fun getFeedFilterCollection(
        pageContext: PageContext,
        feedFilters: List<FeedFilterEntry>,
        feedConfig: FeedConfigEntry?,
        card: Card,
        titleText: String,
        commentText: String
): FeedFilterCollection {
    // The early return also skips the pinned-store override below, so the filter result is
    // unpinned here; applyPinnedSort still uses CardInfo.isPinnedByUser.
    if (feedFilters.isEmpty()) return defaultFeedFilterCollection

    val highlightTags = mutableListOf<String>()
    val minimizeTags = mutableListOf<String>()

    // Origins
    val imageFilename: String? = card.imageFilename
    // Falls back from countryCode to boardFlag to alternativeCountryCode, so flag filters still
    // match on boards that use their own flags.
    val countryCode: String? = card.countryCode ?: card.boardFlag ?: card.alternativeCountryCode
    val authorId: String? = card.authorId
    val tripcode: String? = card.tripcode

    // Process fields
    val applicableFeedFilters = feedFilters.filter { it.applicableBoardSet.contains(card.boardId) }
    var shouldHide = false
    var shouldMinimize = false
    var shouldPinToTop = false
    val filtersMatchingAnyField = mutableListOf<FeedFilterEntry>()
    // Only filters whose board set holds card.boardId are tried. The label lets a HIDE match stop
    // the scan of all filters at once.
    searchAnyFeedFilter@for (feedFilter in applicableFeedFilters) {
        // Process pattern lists
        for (value in feedFilter.patterns) {
            // The else-if chain tests the fields in a fixed order and stops at the first that
            // matches. For example, with title "Cat" and pattern "cat", a title match ends the
            // chain before the comment is checked. Matching is a case-insensitive substring test.
            if (feedFilter.isAppliedToTitle && titleText.contains(value, ignoreCase = true)) {
                if (feedFilter.feedFilterAction == FeedFilterAction.HIDE) {
                    shouldHide = true
                    shouldPinToTop = false
                    // A hide ends all filtering for this card, because later tag and pin results
                    // are thrown away for hidden cards.
                    break@searchAnyFeedFilter
                }
            } else if (feedFilter.isAppliedToComment && commentText.contains(value, ignoreCase = true)) {
                if (feedFilter.feedFilterAction == FeedFilterAction.HIDE) {
                    shouldHide = true
                    shouldPinToTop = false
                    break@searchAnyFeedFilter
                }
            } else if (feedFilter.isAppliedToFilename && imageFilename?.contains(value, ignoreCase = true) == true) {
                if (feedFilter.feedFilterAction == FeedFilterAction.HIDE) {
                    shouldHide = true
                    shouldPinToTop = false
                    break@searchAnyFeedFilter
                }
            } else if (feedFilter.isAppliedToName && authorId?.contains(value, ignoreCase = true) == true) {
                if (feedFilter.feedFilterAction == FeedFilterAction.HIDE) {
                    shouldHide = true
                    shouldPinToTop = false
                    break@searchAnyFeedFilter
                }
            } else if (feedFilter.isAppliedToFlagCode && countryCode?.contains(value, ignoreCase = true) == true) {
                if (feedFilter.feedFilterAction == FeedFilterAction.HIDE) {
                    shouldHide = true
                    shouldPinToTop = false
                    break@searchAnyFeedFilter
                }
            } else if (feedFilter.isAppliedToTripcode && tripcode?.contains(value, ignoreCase = true) == true) {
                if (feedFilter.feedFilterAction == FeedFilterAction.HIDE) {
                    shouldHide = true
                    shouldPinToTop = false
                    break@searchAnyFeedFilter
                }
            } else {
                // This pattern matched no enabled field, so the next pattern is tried; after the
                // last one the regex is checked.
                continue
            }

            filtersMatchingAnyField.add(feedFilter)
            // One pattern match is enough, so the filter's regex is not checked and the filter is
            // not recorded twice.
            continue@searchAnyFeedFilter
        }

        // Process regexes
        val regex = feedFilter.regex ?: continue
        // find() looks for the pattern anywhere in the text, so an unanchored regex acts as a
        // substring search.
        if (feedFilter.isAppliedToTitle && regex.matcher(titleText).find()) {
            if (feedFilter.feedFilterAction == FeedFilterAction.HIDE) {
                shouldHide = true
                shouldPinToTop = false
                break@searchAnyFeedFilter
            }
        } else if (feedFilter.isAppliedToComment && regex.matcher(commentText).find()) {
            if (feedFilter.feedFilterAction == FeedFilterAction.HIDE) {
                shouldHide = true
                shouldPinToTop = false
                break@searchAnyFeedFilter
            }
        } else if (feedFilter.isAppliedToFilename && imageFilename != null && regex.matcher(imageFilename).find()) {
            if (feedFilter.feedFilterAction == FeedFilterAction.HIDE) {
                shouldHide = true
                shouldPinToTop = false
                break@searchAnyFeedFilter
            }
        } else if (feedFilter.isAppliedToName && authorId != null && regex.matcher(authorId).find()) {
            if (feedFilter.feedFilterAction == FeedFilterAction.HIDE) {
                shouldHide = true
                shouldPinToTop = false
                break@searchAnyFeedFilter
            }
        } else if (feedFilter.isAppliedToFlagCode && countryCode != null && regex.matcher(countryCode).find()) {
            if (feedFilter.feedFilterAction == FeedFilterAction.HIDE) {
                shouldHide = true
                shouldPinToTop = false
                break@searchAnyFeedFilter
            }
        } else if (feedFilter.isAppliedToTripcode && tripcode != null && regex.matcher(tripcode).find()) {
            if (feedFilter.feedFilterAction == FeedFilterAction.HIDE) {
                shouldHide = true
                shouldPinToTop = false
                break@searchAnyFeedFilter
            }
        } else {
            // No field matched the regex, so this filter adds no tags and no pin.
            continue
        }

        // Record the matching filter
        filtersMatchingAnyField.add(feedFilter)
    }

    // Collect tags from the matching filters unless the card is hidden
    val filtersForTags = if (shouldHide) emptyList() else filtersMatchingAnyField
    // Example: a HIGHLIGHT filter named "cats" with pinToTop and a MINIMIZE filter named "dogs"
    // both match, which gives highlightTags ["cats"], minimizeTags ["dogs"] and a pin.
    for (feedFilter in filtersForTags) {
        if (feedFilter.feedFilterAction == FeedFilterAction.HIGHLIGHT) {
            highlightTags.add(feedFilter.name)
        } else if (feedFilter.feedFilterAction == FeedFilterAction.MINIMIZE) {
            minimizeTags.add(feedFilter.name)
        }

        // A single matching filter with pinToTop is enough to pin the card.
        if (!shouldPinToTop && feedFilter.pinToTop) {
            shouldPinToTop = true
        }
    }


    // Minimized cards are hidden in album views
    if (feedConfig?.feedView == FeedView.ALBUM_LIST
            || feedConfig?.feedView == FeedView.STAGGERED_ALBUM_LIST) {
        // In list views a minimized card stays visible with its tags. In both album views any
        // minimize tag turns into isHidden below.
        if (minimizeTags.isNotEmpty()) {
            shouldMinimize = true
        }
    }

    // Pin
    val isPinnedByUser = pinnedThreadStore?.getThreadPinned(card)
    // When the pinned store exists, its answer replaces the filter result entirely, so a false
    // from the store cancels a filter's pinToTop.
    if (isPinnedByUser != null) {
        shouldPinToTop = isPinnedByUser
    }

    // Pinning only counts on pages that shouldAllowPinnedThread accepts, so pins have no effect
    // inside a normal thread.
    return FeedFilterCollection(
            highlightTags = highlightTags,
            minimizedTags = minimizeTags,
            isHidden = shouldHide || shouldMinimize,
            pinToTop = shouldPinToTop && shouldAllowPinnedThread(pageContext)
    )
}

/**
 * The blocked-thread page keeps only hidden or blocked cards and never moves pinned cards to the
 * top. Other pages drop blocked and hidden cards, sort, and then move pinned cards up.
 */
fun getProcessedCards(
        activity: BaseActivity,
        pageContext: PageContext,
        feedConfig: FeedConfigEntry? = null,
        cards: List<CardInfo>
): List<CardInfo> {
    // Apply different process if it's a blocked card feed
    return if (pageContext.pageType == PageType.BLOCKED_THREAD_FEED) {
        // This path skips applyPinnedSort, so the order here comes from applyFilterSort alone.
        cards
                .let { applyBlockedFeedFilters(it) }
                .let { applyFilterSort(feedConfig, it) }
    } else {
        // The order matters: pins are applied last, so pinned cards stay on top whatever sort the
        // feed uses.
        cards
                .let { filterBlockedCards(pageContext, it) }
                .let { applyFeedFilters(feedConfig, it) }
                .let { applyFilterSort(feedConfig, it) }
                .let { applyPinnedSort(it) }
    }
}

//region Processor steps
private fun filterBlockedCards(
        pageContext: PageContext,
        cards: List<CardInfo>
): List<CardInfo> {
    return cards
            .filter {
                // Inside a thread nothing is dropped. On feeds, nothing is dropped either while
                // there is no blocked store yet.
                if (pageContext.threadId != null) {
                    true
                } else {
                    // A card stays only when the store reports it as not blocked.
                    blockedThreadStore?.let { store ->
                        !store.isBlocked(it.card)
                    } ?: true
                }
            }
}

private fun applyBlockedFeedFilters(
        cards: List<CardInfo>
): List<CardInfo> {
    val store = blockedThreadStore
    // Keeps cards hidden by filters or blocked by the user; with no store, only filter-hidden
    // cards remain.
    return cards.filter {
        it.filterCollection.isHidden
                || store?.isBlocked(it.card) == true
    }
}

private fun applyFeedFilters(
        feedConfig: FeedConfigEntry? = null,
        cards: List<CardInfo>
): List<CardInfo> = if (feedConfig?.feedView == FeedView.ALBUM_LIST) {
    // Album lists also drop minimized cards and cards with no imageId, since only images are
    // shown.
    cards.filter {
        !it.filterCollection.isHidden
                && it.filterCollection.minimizedTags.isEmpty()
                && it.card.imageId != null // Must have an image
    }
} else {
    // Other views drop only hidden cards. In the staggered album view, minimized cards were
    // already marked hidden in getFeedFilterCollection.
    cards.filter { !it.filterCollection.isHidden }
}

private fun applyFilterSort(
        feedConfig: FeedConfigEntry? = null,
        cards: List<CardInfo>
): List<CardInfo> {
    var finalCards = cards

    // A null config or an order with no branch here keeps the incoming order. The reverse flag
    // below still applies to it.
    when (feedConfig?.feedOrder) {
        FeedOrder.LATEST_REPLY_TIME -> {
            // Missing values sort as 0 and end up last. The sort is stable, so ties keep their
            // incoming order.
            finalCards = cards.sortedByDescending { it.card.latestReplyTime ?: 0L }
        }
        FeedOrder.THREAD_ID -> {
            // Ids are compared as numbers, so the newest thread comes first whatever its length.
            finalCards = cards.sortedByDescending { it.card.threadId?.toLongOrNull() ?: 0L }
        }
        FeedOrder.COMMENT_REPLY_COUNT -> {
            finalCards = cards.sortedByDescending { it.card.commentReplyCount ?: 0L }
        }
        FeedOrder.IMAGE_REPLY_COUNT -> {
            finalCards = cards.sortedByDescending { it.card.imageReplyCount ?: 0L }
        }
        else -> {}
    }

    // Reversal runs after sorting. For example, reply counts 5, null, 12 sort to 12, 5, null and
    // reverse to null, 5, 12.
    if (feedConfig?.shouldReverseFeedOrder == true) {
        finalCards = finalCards.reversed()
    }

    return finalCards
}

private fun applyPinnedSort(
        cards: List<CardInfo>
): List<CardInfo> {
    // partition keeps relative order inside each group, so pinned cards stay in their sorted
    // order. A user pin counts here on any page that reaches this step.
    val (pinnedCards, unpinnedCards) = cards.partition {
        it.isPinnedByUser || it.filterCollection.pinToTop
    }
    return pinnedCards + unpinnedCards
}
//endregion

fun shouldAllowPinnedThread(pageContext: PageContext): Boolean {
    // True for a board feed outside a thread, or for any archive page, thread or not.
    return (pageContext.pageType == PageType.FEED && pageContext.threadId == null)
            || pageContext.pageType == PageType.ARCHIVE
}

fun getErrorMessage(
        activity: BaseActivity,
        pageContext: PageContext,
        message: String,
        refreshCallback: (Boolean) -> Unit
): BetterTextBuilder {
    // The Retry link calls refreshCallback with true, and the message comes first so the user sees
    // the cause before the action.
    val builder = BetterTextBuilder(activity)
            .append(message)
            .appendSpace()
            .append("Retry", true, false, false) {
                refreshCallback(true)
            }

    // Suggest archive links if error occurred
    val suggestionArchiveLinks = pageContext.source.app.getExternalPartyArchiveLink(activity, pageContext)
    // Archive links are offered only for a thread view, and only when the source returned at least
    // one link. Each link gets its own paragraph and opens in a web page when tapped.
    if (pageContext.threadId != null && suggestionArchiveLinks != null && suggestionArchiveLinks.isNotEmpty()) {
        builder.appendNewParagraph()
                .append("Try external archive links,")
        suggestionArchiveLinks.forEach { url ->
            builder.appendNewParagraph()
                    .append(url, true, false, true) {
                        openWebPage(activity, url)
                    }
        }
    }

    // Give warning if a board feed failed to load
    if (pageContext.threadId == null) {
        // Only board feeds, where threadId is null, get this warning and suggestion about request
        // limits, placed after any archive links.
        builder.appendNewParagraph()
                .append("Warning:", false, true)
                .appendSpace()
                .append("4chan sometime would block devices if they make too many requests to " +
                        "fetch boards at the same time. This app will make one request for each " +
                        "board on the home page when the app loads.")
                .appendNewParagraph()
                .append("Suggestion:", false, true)
                .appendSpace()
                .append("Switching cellular or wifi network would sometime fix this loading issue.")
    }

    return builder
}
