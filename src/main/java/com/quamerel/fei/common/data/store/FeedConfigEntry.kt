/*
 * Holds one board's feed display settings for a source: ordering, view mode, column counts per
 * orientation, album thumbnail options and line limits for each card type. Moshi generates its
 * JSON adapter, and most fields are mutable so settings can be edited in place.
 */
package com.quamerel.fei.common.data.store

import com.quamerel.fei.common.helpers.Source
import com.squareup.moshi.JsonClass

/**
 * When the JSON lacks a parameter that has a default, the generated adapter uses that default; the
 * other parameters must be present. For example, an albumThumbnailImageAspectRatio of 150 yields
 * the text "1.5:1".
 */
@JsonClass(generateAdapter = true)
class FeedConfigEntry(
    val boardId: String,
    val source: Source,
    var feedOrder: FeedOrder,
    var shouldReverseFeedOrder: Boolean,
    var feedView: FeedView,
    var feedPortraitColumnCount: Int,
    var feedLandscapeColumnCount: Int,
    var feedPortraitAlbumColumnCount: Int = 3,
    var feedLandscapeAlbumColumnCount: Int = 5,
    var shouldCropAlbumThumbnailImage: Boolean = true,
    var showFiledTypeInAlbumView: Boolean = false,
    var albumThumbnailImageAspectRatio: Int = 100,
    var shouldLimitLineCountForCatalogCard: Boolean,
    var catalogCardMaxLineCount: Int,
    var shouldLimitLineCountForListCard: Boolean,
    var listCardMaxLineCount: Int,
    var shouldLimitLineCountForEnlargedCard: Boolean,
    var enlargedCardMaxLineCount: Int,
    var shouldShowCardHeader: Boolean = true,
) {
    // Aspect ratio stored as a percentage, formatted as "width:1"
    val albumThumbnailImageAspectRatioText: String
        get() = "${albumThumbnailImageAspectRatio.toDouble() / 100}:1"
}
