/*
 * Enumerates five feed ordering choices, and declaration order fixes each ordinal.
 */
package com.quamerel.fei.common.data.store

enum class FeedOrder {
    BUMP_TIME,
    LATEST_REPLY_TIME,
    THREAD_ID,
    COMMENT_REPLY_COUNT,
    IMAGE_REPLY_COUNT
}
