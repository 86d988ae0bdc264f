@file:JvmName("PinnedThreadStoreKt")

package com.quamerel.fei.common.data.store

import com.quamerel.fei.activities.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stays null until initPinnedThreadStore finishes, so pinnedThreadStore can be null before that.
 */
private var store: PinnedThreadStore? = null

/**
 * Construction opens the record store and may delete records, so it runs on the IO dispatcher.
 */
suspend fun initPinnedThreadStore(activity: BaseActivity) = withContext(Dispatchers.IO) {
    store = PinnedThreadStore(activity)
}

val pinnedThreadStore: PinnedThreadStore? get() = store
