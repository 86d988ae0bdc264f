package com.quamerel.fei.common.cards

/**
 * Filter status that determines how a card is presented to a user.
 */
data class FeedFilterCollection(val highlightTags: List<String>,
                                val minimizedTags: List<String>,
                                val isHidden: Boolean,
                                val pinToTop: Boolean)
