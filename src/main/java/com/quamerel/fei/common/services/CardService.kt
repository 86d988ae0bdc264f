/*
 * Fetches card payloads for a page context on the IO dispatcher and hands them to a callback on
 * the main dispatcher, optionally after a delay. Fetched payloads that carry a card list are
 * cached in a process-wide map keyed by source name, board id and thread id. When the first
 * fetched card is archived, its thread id is also recorded in a separate map that isThreadArchived
 * checks.
 */
package com.quamerel.fei.common.services

import android.content.Context
import com.quamerel.fei.common.app.CardPayload
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.PageContext
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Used as a concurrent set: each archived thread id maps to itself.
 */
private val archivedThreadId: ConcurrentHashMap<String, String> = ConcurrentHashMap()
private val savedThreads: ConcurrentHashMap<String, ThreadContent> = ConcurrentHashMap()

/**
 * Both overloads must build the same string so that clearFeedCache removes what getCards stored;
 * for example, source name a, board g and thread 123 give a-g-123.
 */
private fun getKey(pageContext: PageContext) =
    "${pageContext.source.name}-${pageContext.boardId}-${pageContext.threadId}"

private fun getKey(sourceName: String, boardId: String, threadId: String) =
    "$sourceName-$boardId-$threadId"

internal fun isFeedCached(pageContext: PageContext): Boolean {
    return savedThreads.containsKey(getKey(pageContext))
}

internal fun clearFeedCache(card: Card) {
    safeLet(card.source?.name, card.boardId, card.threadId) { sourceName, boardId, threadId ->
        savedThreads.remove(getKey(sourceName, boardId, threadId))
    }
}

/**
 * True only after a fetch here has returned an archived first card for this id, and nothing in
 * this file removes entries.
 */
internal fun isThreadArchived(threadId: String) = archivedThreadId.contains(threadId)

internal fun fetchFeedCards(
    context: Context,
    pageContext: PageContext,
    useCache: Boolean,
    fetchDelay: Long? = null,
    callback: (CardPayload?) -> Unit,
) {
    // The caller returns at once; a null or non-positive delay skips waiting.
    scope.launch {
        if (fetchDelay != null && fetchDelay > 0) {
            delay(fetchDelay)
        }
        val payload = getCards(context, pageContext, useCache)
        processResponse(payload, callback)
    }
}

private suspend fun getCards(
    context: Context,
    pageContext: PageContext,
    useCache: Boolean,
): CardPayload? = withContext(Dispatchers.IO) {
    val key = getKey(pageContext)
    val cachedThread = savedThreads[key]

    var payload = cachedThread?.cardPayload
    var cards = payload?.cards

    // The cache is bypassed when useCache is false or the cached payload has a null or empty card
    // list.
    if (!useCache || cards == null || cards.isEmpty()) {
        payload = pageContext.source.app.getCards(context, pageContext)
        cards = payload.cards

        // A payload with a card list, even an empty one, replaces the cache entry. A payload with
        // neither cards nor an error message becomes null, while an error-only payload is returned
        // without being cached.
        if (cards != null) {
            savedThreads.put(key, ThreadContent(payload))
            // Only the first card's archived flag decides whether the thread is marked.
            val card = cards.firstOrNull()
            if (card != null && card.archived == true) {
                val threadId = card.threadId
                if (threadId != null) {
                    archivedThreadId.put(threadId, threadId)
                }
            }
        } else if (payload.errorMessage == null) {
            return@withContext null
        }
    }

    return@withContext payload
}

private suspend fun processResponse(
    payload: CardPayload?,
    callback: (CardPayload?) -> Unit,
) {
    withContext(Dispatchers.Main) {
        try {
            callback(payload)
        } catch (e: Exception) {
            // Errors thrown by the callback are ignored.
        }
    }
}
