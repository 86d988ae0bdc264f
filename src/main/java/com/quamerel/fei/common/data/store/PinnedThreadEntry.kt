package com.quamerel.fei.common.data.store

import com.squareup.moshi.JsonClass

/**
 * isPinned false records an explicit unpin, which overrides a pin set by a feed filter. A missing
 * "isPinned" reads as pinned.
 */
@JsonClass(generateAdapter = true)
class PinnedThreadEntry(
    val createdTime: Long,
    val isPinned: Boolean = true
)
