package com.quamerel.fei.common.app

import com.quamerel.fei.common.records.Card

/**
 * Cards are null when the load failed; errorMessage then says why for the reader and errorType
 * says it for code (the tracker stops watching a THREAD_DELETED thread).
 */
data class CardPayload(
    val cards: List<Card>?,
    val errorMessage: String? = null,
    val errorType: FetchCardErrorType? = null,
)
