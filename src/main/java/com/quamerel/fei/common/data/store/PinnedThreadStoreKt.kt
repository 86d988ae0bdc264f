@file:JvmName("PinnedThreadStoreKt")

package com.quamerel.fei.common.data.store

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.moshi
import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stays null until initPinnedThreadStore finishes, so getPinnedThreadStore can return null before
 * that.
 */
private var store: PinnedThreadStore? = null

val adapter: JsonAdapter<PinnedThreadEntry> = moshi.adapter(PinnedThreadEntry::class.java)

/**
 * Construction opens the record store and may delete records, so it runs on the IO dispatcher.
 */
suspend fun initPinnedThreadStore(activity: BaseActivity) = withContext(Dispatchers.IO) {
    store = PinnedThreadStore(activity)
}

fun getPinnedThreadStore(): PinnedThreadStore? = store
