package com.quamerel.fei.common.services

import android.content.Context
import com.quamerel.fei.common.data.store.TrackedThreadEntry
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.records.PageContextBuilder
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Non-null while a run is in progress, which blocks a second run until the queue drains.
 */
private var jobQueue: LinkedBlockingQueue<BackgroundThreadFetchJob>? = null

private var newBookmarkReplyCount: Int = 0
private var newAuthorReplyCount: Int = 0

/**
 * Start updating the tracked threads in the background.
 * @param context The context.
 * @param entries The list of all tracked entries.
 * @param backgroundUpdateCallback Callback for background updates.
 */
suspend fun runBackgroundTrackedThreadProcess(
    context: Context,
    entries: List<TrackedThreadEntry>,
    backgroundUpdateCallback: () -> Unit,
) {
    withContext(Dispatchers.IO) {
        // Only one run at a time; a call during an active run returns without doing anything.
        if (jobQueue != null) return@withContext

        newBookmarkReplyCount = 0
        newAuthorReplyCount = 0

        // Create initial jobs.
        val initialJobs = createJobs(entries)

        // If new jobs exist, add to queue and start working.
        if (initialJobs.isNotEmpty()) {
            // The queue is set before processing starts so that the guard above sees the run as
            // active.
            jobQueue = LinkedBlockingQueue<BackgroundThreadFetchJob>().apply {
                 addAll(initialJobs)
            }
            processBackgroundQueue(context, backgroundUpdateCallback)
        } else {
            jobQueue = null
        }
    }
}

/**
 * Creates the list of fetch jobs.
 */
private fun createJobs(entries: List<TrackedThreadEntry>): List<BackgroundThreadFetchJob> {
    // Groups entries by thread id so each thread is fetched once. Entries that need no update or
    // have no thread id are dropped.
    val threadEntries = HashMap<String, ArrayList<TrackedThreadEntry>>()
    entries.forEach {
        if (!it.needUpdate) return@forEach
        val threadId = it.card.threadId ?: return@forEach
        if (threadId !in threadEntries) {
            threadEntries[threadId] = arrayListOf(it)
        } else {
            threadEntries[threadId]!!.add(it)
        }
    }

    return threadEntries.mapNotNull {
        // Source, board and thread id come from the group's first entry. A group missing any of
        // them yields no job.
        val firstEntry = it.value.first()
        safeLet(firstEntry.source, firstEntry.card.boardId, firstEntry.card.threadId) { source, boardId, threadId ->
            BackgroundThreadFetchJob(
                PageContextBuilder(PageType.FEED, source).apply {
                    this.boardId = boardId
                    this.threadId = threadId
                }.build(),
                affectedCards = it.value,
            )
        }
    }
}

/**
 * Process the current background queue item.
 */
private fun processBackgroundQueue(
    context: Context,
    backgroundUpdateCallback: () -> Unit,
) {
    val currentQueue = jobQueue ?: return
    if (currentQueue.isEmpty()) {
        // All jobs are done, allow a new run.
        jobQueue = null
        return
    }

    // Jobs run one at a time: the next one is polled only from the previous fetch's callback.
    val job = jobQueue?.poll() ?: return
    // Passing false bypasses the cache so each tracked thread is fetched fresh.
    fetchFeedCards(context, job.thread, false) {
        // Continue the process
        processBackgroundQueue(context, backgroundUpdateCallback)
    }
}
