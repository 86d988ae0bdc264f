package com.quamerel.fei.common.images

import com.quamerel.fei.common.records.Card

/**
 * One file of a batch download. processId names the batch, so a cancelled batch's jobs are
 * skipped; callback gets whether the file was saved.
 */
class SaveJob(val processId: Int, val card: Card, val callback: (Boolean) -> Unit)
