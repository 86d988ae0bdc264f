package com.quamerel.fei.common.services

import com.quamerel.fei.common.app.CardPayload

/**
 * A fetched feed as CardService caches it.
 */
class ThreadContent(val cardPayload: CardPayload)
