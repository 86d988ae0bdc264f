package com.quamerel.fei.common.data.store

import com.squareup.moshi.JsonClass

/**
 * The counts of a thread when the user last opened it, so catalog cards can tell how many
 * comments are new. Moshi finds ImpressionEntryJsonAdapter for this class by naming convention.
 */
@JsonClass(generateAdapter = true)
class ImpressionEntry(
    val createdTime: Long,
    val lastInvokedReferencedCount: Long?,
    val lastInvokedCommentReplyCount: Long?,
    val lastInvokedImageReplyCount: Long?
)
