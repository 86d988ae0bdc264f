/*
 * Enumerates the six card kinds, from catalog card to staggered album list.
 */
package com.quamerel.fei.common.cards

enum class CardType {
    CATALOG_CARD, REGULAR_CARD, ENLARGED_CARD, ALBUM_CARD, ARCHIVE_CARD, STAGGERED_ALBUM_LIST
}
