@file:JvmName("FeedFilterStoreKt")

package com.quamerel.fei.common.data.store

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.moshi
import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private var store: FeedFilterStore? = null

internal val adapter: JsonAdapter<FeedFilterEntry> =
        moshi.adapter(FeedFilterEntry::class.java)

/**
 * The store is built on the IO dispatcher. getFeedFilterStore returns null until this completes.
 */
suspend fun initFeedFilterStore(activity: BaseActivity) {
    withContext(Dispatchers.IO) {
        store = FeedFilterStore(activity)
    }
}

fun getFeedFilterStore(): FeedFilterStore? = store
