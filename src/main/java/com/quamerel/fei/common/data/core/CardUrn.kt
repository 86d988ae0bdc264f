package com.quamerel.fei.common.data.core

import com.quamerel.fei.common.helpers.Source

/**
 * Names one post. toString() is the key a store keeps and a data export writes, and
 * fromEntityId reads it back.
 */
data class CardUrn(
    val source: Source,
    val boardId: String,
    val threadId: String,
    val commentId: String,
) {
    override fun toString() = "${source.name}$SEPARATOR$boardId$SEPARATOR$threadId$SEPARATOR$commentId"

    companion object {
        // Source names hold underscores and board ids letters and digits, so a colon cannot
        // occur inside a part.
        private const val SEPARATOR = ":"

        fun fromEntityId(entityId: String): CardUrn? {
            val parts = entityId.split(SEPARATOR)
            if (parts.size != 4) return null
            val source = Source.entries.firstOrNull { it.name == parts[0] } ?: return null
            return CardUrn(source, parts[1], parts[2], parts[3])
        }
    }
}
