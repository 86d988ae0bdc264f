@file:JvmName("FeedConfigStoreKt")

package com.quamerel.fei.common.data.store

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.core.FeedConfigUrn
import com.quamerel.fei.common.helpers.Source
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private var store: FeedConfigStore? = null

/**
 * Null until initFeedConfigStore has finished.
 */
val feedConfigStore: FeedConfigStore? get() = store

/**
 * The config of every feed that has none of its own. Board keys have the form "<source>-<boardId>",
 * so this key cannot meet one.
 */
val commonFeedConfigUrn = FeedConfigUrn("COMMON")

/**
 * Stored under commonFeedConfigUrn when the store has no common config yet.
 */
val commonFeedConfig = FeedConfigEntry(
    boardId = "COMMON",
    source = Source.FEI,
    feedOrder = FeedOrder.BUMP_TIME,
    shouldReverseFeedOrder = false,
    feedView = FeedView.CATALOG_LIST,
    feedPortraitColumnCount = 3,
    feedLandscapeColumnCount = 5,
    shouldLimitLineCountForCatalogCard = true,
    catalogCardMaxLineCount = 6,
    shouldLimitLineCountForListCard = false,
    listCardMaxLineCount = 10,
    shouldLimitLineCountForEnlargedCard = false,
    enlargedCardMaxLineCount = 10,
)

/**
 * Building the store may write the common config, so it runs on the IO dispatcher.
 */
suspend fun initFeedConfigStore(activity: BaseActivity) {
    withContext(Dispatchers.IO) {
        store = FeedConfigStore(activity)
    }
}
