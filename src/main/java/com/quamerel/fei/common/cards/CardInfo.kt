package com.quamerel.fei.common.cards

import com.quamerel.fei.common.records.Card

/**
 * A card with the texts worked out once per load, so searching and filtering need not format the
 * card again. absoluteIndex is the card's position in the loaded list, before any sorting.
 */
class CardInfo(
    val card: Card,
    val headlineText: CharSequence,
    val titleText: String,
    val commentText: String,
    val isPinnedByUser: Boolean,
    val filterCollection: FeedFilterCollection,
    val absoluteIndex: Int
)
