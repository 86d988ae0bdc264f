@file:JvmName("BlockedThreadStoreKt")

package com.quamerel.fei.common.data.store

import android.content.Context

import com.quamerel.fei.common.helpers.moshi
import com.squareup.moshi.JsonAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private var store: BlockedThreadStore? = null
internal val adapter: JsonAdapter<BlockedThreadEntry> =
    moshi.adapter(BlockedThreadEntry::class.java)

suspend fun initBlockedThreadStore(context: Context) {
    // Building the store may delete old records, so it runs on the IO dispatcher.
    withContext(Dispatchers.IO) {
        store = BlockedThreadStore(context)
    }
}

/**
 * Null until initBlockedThreadStore has finished.
 */
fun getBlockedThreadStore(): BlockedThreadStore? = store
