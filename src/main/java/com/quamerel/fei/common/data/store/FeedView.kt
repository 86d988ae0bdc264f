/*
 * Enumerates five feed layout choices, and declaration order fixes each ordinal.
 */
package com.quamerel.fei.common.data.store

enum class FeedView {
    CATALOG_LIST,
    REGULAR_LIST,
    ENLARGED_LIST,
    ALBUM_LIST,
    STAGGERED_ALBUM_LIST
}
