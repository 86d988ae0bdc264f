/*
 * Persisted record of one asset filter; Moshi generates its adapter, and source defaults to
 * FOUR_CHAN.
 */
package com.quamerel.fei.common.data.store

import com.quamerel.fei.common.helpers.Source
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AssetFilterEntry(
    val source: Source = Source.FOUR_CHAN,
    val createdTime: Long,
    val directoryPath: String?
)
