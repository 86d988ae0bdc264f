package com.quamerel.fei.common.services

import com.quamerel.fei.common.data.core.CardUrn

/**
 * Totals of one tracked-thread run, filled while the run goes on.
 */
class ThreadUpdateData(
    val threadFetched: HashSet<String>,
    var updatedCount: Int,
    var unseenCount: Int,
    var newReplyCount: Int,
    val newReplyCountMap: HashMap<CardUrn?, Int>,
    val newCommentCountMap: HashMap<CardUrn?, Int>,
)
