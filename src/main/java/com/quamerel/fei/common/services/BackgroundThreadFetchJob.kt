/*
 * Holds a thread's page context together with its list of tracked entries.
 */
package com.quamerel.fei.common.services

import com.quamerel.fei.common.data.store.TrackedThreadEntry
import com.quamerel.fei.common.records.PageContext

internal data class BackgroundThreadFetchJob(
    val thread: PageContext,
    val affectedCards: List<TrackedThreadEntry>,
)
