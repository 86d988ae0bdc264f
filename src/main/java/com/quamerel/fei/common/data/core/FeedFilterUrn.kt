package com.quamerel.fei.common.data.core

/**
 * Names a feed filter. toString() is the key a store keeps and a data export writes;
 * fromString reads it back.
 */
data class FeedFilterUrn(val id: String) {
    override fun toString() = id

    companion object {
        fun fromString(id: String) = FeedFilterUrn(id)
    }
}
