/*
 * Shared main-thread scope whose SupervisorJob keeps one failing child from cancelling the rest.
 */
package com.quamerel.fei.common.helpers

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

val scopeJob: CompletableJob = SupervisorJob()
val scope = CoroutineScope(Dispatchers.Main + scopeJob)
