/*
 * Refreshes reply and comment counts for tracked threads in the background and tallies what
 * changed for the bookmark and posts pages. updateAllTrackedThreads resets both tallies, drops
 * blocked entries, groups the rest into one fetch job per thread and queues them in a shared
 * queue. processQueue then drains that queue one fetch at a time, applying each response through
 * processTrackedThreadUpdates or unwatchThread. When the queue runs dry it reports the totals in a
 * snackbar and clears the queue, which lets the next run start. getThreadFetchUpdateData exposes
 * the tallies by page type.
 */
package com.quamerel.fei.common.services

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.app.FetchCardErrorType
import com.quamerel.fei.common.data.core.CardUrn
import com.quamerel.fei.common.data.store.blockedThreadStore
import com.quamerel.fei.common.data.store.TrackedThreadEntry
import com.quamerel.fei.common.data.store.trackedThreadStore
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.ui.pages.isFirstTrackedEntryUpdate

import java.util.concurrent.LinkedBlockingQueue

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Tallies for the current run. They are reset at the start of each run and filled in for each
 * entry whose bookmarkedTime is set, so reads between runs see the last run's totals.
 */
var bookmarkThreadUpdateData: ThreadUpdateData? = null
/**
 * Same tally, filled in for entries whose authoredTime is set.
 */
var authorThreadUpdateData: ThreadUpdateData? = null

/**
 * Non-null exactly while a run is in progress. It doubles as the guard that makes a second call
 * return early.
 */
private var jobQueue: LinkedBlockingQueue<BackgroundThreadFetchJob>? = null

suspend fun updateAllTrackedThreads(
    activity: BaseActivity,
    entries: List<TrackedThreadEntry>,
    viewBookmarkPageCallback: (() -> Unit)? = null,
    viewPostsPageCallback: (() -> Unit)? = null,
) = withContext(Dispatchers.IO) {
    // A run is already draining the queue, so this call does nothing and the in-flight run keeps
    // its tallies.
    if (jobQueue != null) return@withContext
    bookmarkThreadUpdateData = ThreadUpdateData(
        threadFetched = hashSetOf(),
        updatedCount = 0,
        unseenCount = 0,
        newReplyCount = 0,
        newReplyCountMap = hashMapOf(),
        newCommentCountMap = hashMapOf(),
    )
    authorThreadUpdateData = ThreadUpdateData(
        threadFetched = hashSetOf(),
        updatedCount = 0,
        unseenCount = 0,
        newReplyCount = 0,
        newReplyCountMap = hashMapOf(),
        newCommentCountMap = hashMapOf(),
    )

    // Only entries whose card is reported blocked are dropped. If blockedThreadStore is null,
    // every entry is kept.
    val filteredEntries = entries.filter { it.card.let{blockedThreadStore?.isBlocked(it)} != true }
    val fetchJobs = createJobs(filteredEntries)

    // With nothing to fetch, the queue stays null so the next call can run, and listeners are
    // still notified. No snackbar is shown in this case.
    if (fetchJobs.isEmpty()) {
        jobQueue = null
        activity.notifyBookmarkChange()
    } else {
        val newJobQueue = LinkedBlockingQueue<BackgroundThreadFetchJob>()
        newJobQueue.addAll(fetchJobs)
        jobQueue = newJobQueue
        processQueue(activity, viewBookmarkPageCallback, viewPostsPageCallback)
    }
}

/**
 * Pages other than bookmark and posts have no tally and get null.
 */
fun getThreadFetchUpdateData(pageType: PageType) = when (pageType) {
    PageType.BOOKMARK -> bookmarkThreadUpdateData
    PageType.POSTS -> authorThreadUpdateData
    else -> null
}

private fun createJobs(trackedThreadEntries: List<TrackedThreadEntry>): List<BackgroundThreadFetchJob> {
    // Dedupe tracked cards of the same thread by grouping them on source, board and threadId after
    // filtering needs update and threadId
    val entriesByThread: HashMap<String, ArrayList<TrackedThreadEntry>> = hashMapOf()
    trackedThreadEntries.forEach {
        val threadId = it.card.threadId
        if (!it.needUpdate || threadId == null) return@forEach
        // Example: source named A, board b and thread 42 give the key A-b-42, so a thread that is
        // both bookmarked and authored is fetched once.
        val key = "${it.source.name}-${it.card.boardId}-$threadId"
        val entries = entriesByThread[key]
        if (entries == null) {
            entriesByThread[key] = arrayListOf(it)
        } else entries.add(it)
    }

    // One fetch per thread. It uses the first entry's source and boardId, and every entry in the
    // group shares the result. A group missing either value gets no job.
    return entriesByThread.entries.mapNotNull { (_, entries) ->
        val firstEntry = entries.first()
        safeLet(firstEntry.source, firstEntry.card.boardId, firstEntry.card.threadId) { source, boardId, threadId ->
            BackgroundThreadFetchJob(PageContextBuilder(PageType.FEED, source).run {
                this.boardId = boardId
                this.threadId = threadId
                return@run build()
            }, entries)
        }
    }
}

private fun processTrackedThreadUpdates(threadCards: List<Card>, affectedCards: List<TrackedThreadEntry>) {
    val rootCard = threadCards.firstOrNull()
    // A missing root card counts as updatable. An archived, closed or sticky root passes false
    // through to the store.
    val shouldUpdate = rootCard?.archived != true && rootCard?.closed != true && rootCard?.sticky != true
    val updatedCardMap: HashMap<CardUrn, Card> = hashMapOf()
    threadCards.forEach { card ->
        if (card.urn != null) updatedCardMap[card.urn] = card
    }
    for (entry in affectedCards) {
        val cardToUpdate = entry.card
        if (cardToUpdate.urn == null) continue
        val updatedCard = updatedCardMap[cardToUpdate.urn] ?: continue
        // Counts missing from the response fall back to the stored ones, which gives a diff of
        // zero.
        val updatedReplyCount = updatedCard.referencedCount ?: entry.currentReplyCount
        val updatedCommentCount = updatedCard.commentReplyCount ?: entry.currentCommentCount
        // Example: current replies 10, fetched 13 and last viewed 8 give replyCountDiff 3 and
        // unseenCount 5. A drop in count clamps to 0.
        val replyCountDiff = maxOf(updatedReplyCount - entry.currentReplyCount, 0).toInt()
        val commentCountDiff = maxOf(updatedCommentCount - entry.currentCommentCount, 0).toInt()
        val unseenCount = maxOf(updatedReplyCount - entry.lastViewedReplyCount, 0).toInt()
        val updateThreadUpdateData: (ThreadUpdateData) -> Unit = { threadUpdateData ->
            threadUpdateData.threadFetched.add(updatedCard.threadId ?: "")
            threadUpdateData.updatedCount += if (replyCountDiff > 0 || commentCountDiff > 0) 1 else 0
            threadUpdateData.unseenCount += unseenCount
            threadUpdateData.newReplyCount += replyCountDiff
            threadUpdateData.newReplyCountMap[cardToUpdate.urn] = replyCountDiff
            threadUpdateData.newCommentCountMap[cardToUpdate.urn] = commentCountDiff
        }
        // An entry that is both authored and bookmarked is added to both tallies.
        if (entry.authoredTime != null) authorThreadUpdateData?.let(updateThreadUpdateData)
        if (entry.bookmarkedTime != null) bookmarkThreadUpdateData?.let(updateThreadUpdateData)

        // On the first tracked-entry update, the last-viewed counts are set to the fetched ones,
        // so replies that already exist are not reported as unseen later.
        trackedThreadStore?.updateCount(
            cardToUpdate,
            updatedReplyCount,
            if (isFirstTrackedEntryUpdate()) updatedReplyCount else entry.lastViewedReplyCount,
            updatedCommentCount,
            if (isFirstTrackedEntryUpdate()) updatedCommentCount else entry.lastViewedCommentCount,
            shouldUpdate
        )
    }
}

private fun unwatchThread(affectedCards: List<TrackedThreadEntry>) {
    for (entry in affectedCards) {
        val card = entry.card
        // Reached for threads reported deleted. All counts are cleared and the update flag is
        // false.
        trackedThreadStore?.updateCount(
            card, null, null, null, null, false
        )
    }
}

private fun processQueue(
    activity: BaseActivity,
    viewBookmarkPageCallback: (() -> Unit)? = null,
    viewPostsPageCallback: (() -> Unit)? = null
) {
    val currentJobQueue = jobQueue ?: return

    if (currentJobQueue.isEmpty()) {
        activity.notifyBookmarkChange()
        val snackBarMessage = BetterTextBuilder(activity)
        var actionCallback = viewBookmarkPageCallback
        // The headline uses the larger of unseen and new replies, since unseen counts replies
        // since the last view while new counts only those found in this run.
        if (bookmarkThreadUpdateData?.newReplyCount ?: 0 > 0) {
            snackBarMessage.append("Bookmarks: ${maxOf(bookmarkThreadUpdateData?.unseenCount ?: 0, bookmarkThreadUpdateData?.newReplyCount ?: 0)} New Replies, ${bookmarkThreadUpdateData?.newReplyCount ?: 0} Recent")
        } else actionCallback = null
        if (authorThreadUpdateData?.newReplyCount ?: 0 > 0) {
            if (snackBarMessage.build().isNotEmpty()) snackBarMessage.appendNewLine()
            snackBarMessage.append("Posts & Replies: ${maxOf(authorThreadUpdateData?.unseenCount ?: 0, authorThreadUpdateData?.newReplyCount ?: 0)} New Replies, ${authorThreadUpdateData?.newReplyCount ?: 0} Recent")
            // The action opens the bookmark page when bookmarks have new replies, and otherwise
            // the posts page.
            if (actionCallback == null) actionCallback = viewPostsPageCallback
        }
        if (snackBarMessage.build().isNotEmpty())
            if (actionCallback != null) activity.showSnackBar(snackBarMessage.build().toString(),
                10000, "View", actionCallback) else
                    activity.showSnackBar(snackBarMessage.build().toString(), 10000)
        // Clearing the queue last ends the run and lets updateAllTrackedThreads start again.
        jobQueue = null
    } else {
        // Jobs run one at a time. The next job is polled only after the previous response arrives.
        // A response with no cards and no deleted-thread error leaves the entries unchanged. The
        // next job follows even when processing this one throws, so the run always ends.
        val job = jobQueue?.poll() ?: return
        fetchFeedCards(activity, job.thread, false) { response ->
            try {
                if (response?.cards != null) processTrackedThreadUpdates(response.cards, job.affectedCards)
                else if (response?.errorType == FetchCardErrorType.THREAD_DELETED) unwatchThread(job.affectedCards)
            } finally {
                processQueue(activity, viewBookmarkPageCallback, viewPostsPageCallback)
            }
        }
    }
}
