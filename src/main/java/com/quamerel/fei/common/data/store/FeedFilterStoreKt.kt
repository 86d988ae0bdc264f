@file:JvmName("FeedFilterStoreKt")

package com.quamerel.fei.common.data.store

import com.quamerel.fei.activities.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private var store: FeedFilterStore? = null

/**
 * The store is built on the IO dispatcher. feedFilterStore is null until this completes.
 */
suspend fun initFeedFilterStore(activity: BaseActivity) {
    withContext(Dispatchers.IO) {
        store = FeedFilterStore(activity)
    }
}

val feedFilterStore: FeedFilterStore? get() = store
