package com.quamerel.fei.common.data.store

/**
 * What a matching feed filter does to a card.
 */
enum class FeedFilterAction {
    HIGHLIGHT,
    MINIMIZE,
    HIDE
}
