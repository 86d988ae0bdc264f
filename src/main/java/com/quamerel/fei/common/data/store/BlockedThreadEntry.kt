/*
 * Persisted record of one blocked thread; source defaults to FOUR_CHAN and isSticky to false.
 */
package com.quamerel.fei.common.data.store

import com.quamerel.fei.common.helpers.Source
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class BlockedThreadEntry (
    val source: Source = Source.FOUR_CHAN,
    val createdTime: Long,
    val isSticky: Boolean = false
)
