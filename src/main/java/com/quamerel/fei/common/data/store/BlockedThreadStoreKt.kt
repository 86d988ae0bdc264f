/*
 * Holds one process-wide BlockedThreadStore, built on the IO dispatcher by initBlockedThreadStore;
 * blockedThreadStore stays null until that call has run.
 */
@file:JvmName("BlockedThreadStoreKt")

package com.quamerel.fei.common.data.store

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private var store: BlockedThreadStore? = null

suspend fun initBlockedThreadStore(context: Context) {
    withContext(Dispatchers.IO) {
        store = BlockedThreadStore(context)
    }
}

val blockedThreadStore: BlockedThreadStore? get() = store
