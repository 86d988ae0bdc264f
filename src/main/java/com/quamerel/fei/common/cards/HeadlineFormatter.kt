/*
 * Builds the styled headline text shown on each card in one of three layouts: catalog, regular or
 * enlarged. Each layout joins per-card helper strings in a BetterTextBuilder, using dot dividers
 * and new lines. getHeadline picks the layout: inside a thread the card's own ids decide,
 * otherwise the feed view of the config entry does. Each layout looks up the card's tracked-thread
 * entry once from the shared trackedThreadStore. That entry then feeds the history info, the "My
 * Post" prefix and the bookmark tail lines. Bookmark and posts pages end with bookmark reply info;
 * other pages end with the card's referenced count when it is present.
 */
package com.quamerel.fei.common.cards

import android.graphics.drawable.Drawable

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.FeedConfigEntry
import com.quamerel.fei.common.data.store.FeedView
import com.quamerel.fei.common.data.store.isAuthored
import com.quamerel.fei.common.data.store.trackedThreadStore
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.records.getBoardMetadata

/**
 * Both bookmark and posts page types count as bookmark pages, so both get the "My Post" prefix and
 * the bookmark tail lines instead of the referenced-count line.
 */
private fun isBookmarkPage(pageContext: PageContext): Boolean =
    pageContext.pageType == PageType.BOOKMARK || pageContext.pageType == PageType.POSTS

/**
 * Picks a layout and returns the filled builder; absoluteIndex only matters to the regular layout,
 * where it is compared with the page's last reply count, and a null feedConfigEntry falls to the
 * regular layout outside a thread.
 */
fun getHeadline(
    activity: BaseActivity,
    pageContext: PageContext,
    card: Card,
    feedConfigEntry: FeedConfigEntry? = null,
    flagIcon: Drawable? = null,
    absoluteIndex: Int
): BetterTextBuilder {
    return when {
        // On a thread page a card whose threadId equals its commentId gets the enlarged layout and
        // every other card gets the regular one; the feed view is not consulted here.
        pageContext.threadId != null -> {
            if (card.threadId != card.commentId) getRegularHeadlineText(
                activity,
                pageContext,
                card,
                flagIcon,
                absoluteIndex
            )
            else getEnlargedHeadlineText(activity, pageContext, card, flagIcon)
        }
        else -> {
            // Album, staggered album, a null entry and any other view all share the regular
            // layout; only catalog and enlarged lists differ.
            when (feedConfigEntry?.feedView) {
                FeedView.CATALOG_LIST -> getCatalogHeadlineText(activity, pageContext, card, flagIcon)
                FeedView.REGULAR_LIST -> getRegularHeadlineText(activity, pageContext, card, flagIcon, absoluteIndex)
                FeedView.ENLARGED_LIST -> getEnlargedHeadlineText(activity, pageContext, card, flagIcon)
                FeedView.ALBUM_LIST -> getRegularHeadlineText(activity, pageContext, card, flagIcon, absoluteIndex)
                FeedView.STAGGERED_ALBUM_LIST -> getRegularHeadlineText(activity, pageContext, card, flagIcon, absoluteIndex)
                else -> getRegularHeadlineText(activity, pageContext, card, flagIcon, absoluteIndex)
            }
        }
    }
}

/**
 * Compact layout for catalog lists: on the popular page only the board tag and board name,
 * elsewhere history info, board, age, image extension and flag, then comment and image reply
 * counts, then the bookmark or referenced-count tail.
 */
fun getCatalogHeadlineText(
    activity: BaseActivity,
    pageContext: PageContext,
    card: Card,
    flagIcon: Drawable? = null
): BetterTextBuilder {
    val flag = getFlag(activity, card, flagIcon)

    val trackedThreadEntry =
        trackedThreadStore?.getTrackedThreadEntry(card)

    // On popular pages a card with no boardId, or whose metadata lookup gives null, yields an
    // empty builder.
    return if (pageContext.pageType == PageType.POPULAR) {
        val builder = BetterTextBuilder(activity)
        val boardMetadata =
            if (card.boardId != null) getBoardMetadata(card.boardId)
            else null

        if (boardMetadata != null) {
            builder.append(getBoardTag(pageContext, card))
                .appendDotDivider()
                .append(boardMetadata.boardName)
        }
        builder
    } else {
        val builder = BetterTextBuilder(activity)

        // The "My Post" line needs all three conditions: a bookmark-type page, a tracked entry for
        // the card and isAuthored(card) being true.
        if (isBookmarkPage(pageContext) && trackedThreadEntry != null && isAuthored(card)) {
            builder.append("My Post", isItalic = true)
                .appendNewLine()
        }

        builder.append(
            getHistoryInfoString(activity, pageContext, card, trackedThreadEntry)
        )
            .appendDotDivider()
            .append(getBoardTag(pageContext, card))
            .appendDotDivider()
            .append(getTimeAgo(activity, card))
            .appendDotDivider()
            .append(getImageExtension(card))
            .appendDotDivider()
            .append(flag)
            .run {
                // run takes the builder as receiver, so the chain inside appends into the same
                // builder, and its last expression, builder, is what run and so the else branch
                // return.
                appendNewLine()
                    .append(getCommentReplyCount(activity, card))
                    .appendDotDivider()
                    .append(getImageReplyCount(activity, card))
                    .apply {
                        if (isBookmarkPage(pageContext)) {
                            if (trackedThreadEntry != null) {
                                // The no-update line appears only when the entry does not need an
                                // update, while the bookmark reply line below is appended whatever
                                // needUpdate is; with no tracked entry a bookmark page gets no
                                // tail at all.
                                if (!trackedThreadEntry.needUpdate) {
                                    appendNewLine()
                                        .append(getBookmarkNoUpdate())
                                }
                                appendNewLine().append(
                                    getReferenceReplyCountBookmark(
                                        activity,
                                        pageContext,
                                        card,
                                        trackedThreadEntry
                                    )
                                )
                            }
                        } else {
                            // Outside bookmark pages the referenced count is added, bold and
                            // underlined, only when it is non-null.
                            if (card.referencedCount != null) {
                                appendNewLine()
                                    .append(
                                        getReferenceReplyCount(
                                            activity,
                                            card.referencedCount
                                        ),
                                        isBold = true,
                                        isUnderlined = true
                                    )
                            }
                        }
                    }
                builder
            }
    }
}

/**
 * Regular layout of at least five lines: author marker (thread pages only), author id and flag;
 * optional new mark, history info, board, time and comment id; reply counts; image extension, size
 * and dimension; filename, then the tail.
 */
fun getRegularHeadlineText(
    activity: BaseActivity,
    pageContext: PageContext,
    card: Card,
    flagIcon: Drawable? = null,
    absoluteIndex: Int
): BetterTextBuilder {
    val flag = getFlag(activity, card, flagIcon)

    val builder: BetterTextBuilder = BetterTextBuilder(activity)

    val trackedThreadEntry =
        trackedThreadStore?.getTrackedThreadEntry(card)

    if (isBookmarkPage(pageContext) && trackedThreadEntry != null && isAuthored(card)) {
        builder.append("My Post", isItalic = true)
            .appendNewLine()
    }

    // The authored marker is shown only inside a thread, where pageContext.threadId is set.
    if (pageContext.threadId != null) {
        builder.append(getAuthoredMarker(card))
            .appendDotDivider()
    }
    builder.append(getAuthoredIdText(card), isBold = true, isUnderlined = true)
        .appendDotDivider()
        .append(flag)
        .appendNewLine()

    // Marks cards past the last known reply count as new: with lastCommentReplyCount 10, the card
    // at absoluteIndex 11 gets the mark and the one at 10 does not; a null count shows no mark.
    if (pageContext.lastCommentReplyCount != null)
        if (pageContext.lastCommentReplyCount < absoluteIndex) {
            builder.append(getNewMessage(activity))
                .appendDotDivider()
        }

    // The comment id is italic when it equals the page's highlighted reference id, singling out
    // that comment among the cards.
    builder.append(
        getHistoryInfoString(activity, pageContext, card, trackedThreadEntry)
    )
        .appendDotDivider()
        .append(getBoardTag(pageContext, card))
        .appendDotDivider()
        .append(getTime(activity, card))
        .appendDotDivider()
        .append(
            getCommentId(activity, card),
            isItalic = pageContext.highlightedReferenceId == card.commentId
        )
        .appendNewLine()
        .append(getCommentReplyCount(activity, card))
        .appendDotDivider()
        .append(getImageReplyCount(activity, card))

    builder.appendNewLine()
        .append(getImageExtension(card))
        .appendDotDivider()
        .append(getImageSize(activity, card))
        .appendDotDivider()
        .append(getImageDimension(card))

    // The filename gets its own line here, unlike the enlarged layout where it shares the image
    // line.
    builder.appendNewLine()
        .append(getImageFilename(card))

        .apply {
            if (isBookmarkPage(pageContext)) {
                if (trackedThreadEntry != null) {
                    if (!trackedThreadEntry.needUpdate) {
                        appendNewLine()
                            .append(getBookmarkNoUpdate())
                    }
                    appendNewLine()
                        .append(getReferenceReplyCountBookmark(activity, pageContext, card, trackedThreadEntry))
                }
            } else {
                if (card.referencedCount != null) {
                    appendNewLine()
                        .append(
                            getReferenceReplyCount(activity, card.referencedCount),
                            isBold = true, isUnderlined = true
                        )
                }
            }
        }

    return builder
}

/**
 * Same content as the regular layout packed into fewer lines: reply counts join the time and id
 * line, the filename joins the image line, and there is no new-message mark.
 */
fun getEnlargedHeadlineText(
    activity: BaseActivity,
    pageContext: PageContext,
    card: Card,
    flagIcon: Drawable? = null
): BetterTextBuilder {
    val flag = getFlag(activity, card, flagIcon)

    val builder: BetterTextBuilder = BetterTextBuilder(activity)

    val trackedThreadEntry =
        trackedThreadStore?.getTrackedThreadEntry(card)

    if (isBookmarkPage(pageContext) && trackedThreadEntry != null && isAuthored(card)) {
        builder.append("My Post", isItalic = true)
            .appendNewLine()
    }

    if (pageContext.threadId != null) {
        builder.append(getAuthoredMarker(card))
            .appendDotDivider()
    }
    builder.append(getAuthoredIdText(card), isBold = true, isUnderlined = true)
        .appendDotDivider()
        .append(flag)
        .appendNewLine()

    builder.append(
        getHistoryInfoString(activity, pageContext, card, trackedThreadEntry)
    )
        .appendDotDivider()
        .append(getBoardTag(pageContext, card))
        .appendDotDivider()
        .append(getTime(activity, card))
        .appendDotDivider()
        .append(
            getCommentId(activity, card),
            isItalic = pageContext.highlightedReferenceId == card.commentId
        )
        .appendDotDivider()
        .append(getCommentReplyCount(activity, card))
        .appendDotDivider()
        .append(getImageReplyCount(activity, card))

    // The tail in apply below is appended to the same builder that this chain returns, after the
    // filename.
    builder.appendNewLine()
        .append(getImageExtension(card))
        .appendDotDivider()
        .append(getImageSize(activity, card))
        .appendDotDivider()
        .append(getImageDimension(card))
        .appendDotDivider()
        .append(getImageFilename(card))

        .apply {
            if (isBookmarkPage(pageContext)) {
                if (trackedThreadEntry != null) {
                    if (!trackedThreadEntry.needUpdate) {
                        appendNewLine()
                            .append(getBookmarkNoUpdate())
                    }
                    appendNewLine()
                        .append(getReferenceReplyCountBookmark(activity, pageContext, card, trackedThreadEntry))
                }
            } else {
                if (card.referencedCount != null) {
                    appendNewLine()
                        .append(
                            getReferenceReplyCount(activity, card.referencedCount),
                            isBold = true, isUnderlined = true
                        )
                }
            }
        }

    return builder
}
