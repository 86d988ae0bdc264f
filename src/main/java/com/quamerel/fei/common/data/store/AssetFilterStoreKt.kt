/*
 * Holds one process-wide AssetFilterStore, built on Dispatchers.IO by initAssetFiltersStore;
 * assetFilterStore reads null until that call finishes.
 */
@file:JvmName("AssetFilterStoreKt")

package com.quamerel.fei.common.data.store

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private var store: AssetFilterStore? = null

suspend fun initAssetFiltersStore(context: Context) {
    withContext(Dispatchers.IO) {
	store = AssetFilterStore(context)
    }
}

val assetFilterStore: AssetFilterStore? get() = store
