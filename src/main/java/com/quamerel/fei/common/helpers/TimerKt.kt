package com.quamerel.fei.common.helpers

import com.quamerel.fei.activities.MainActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The auto-refresh countdown of the current page. There is one at a time: the page in front puts
 * it, and pausing the page clears it.
 */
private class RefreshTimer(
    val tickTime: Long,
    val onTick: (Long) -> Unit,
    val onFinish: () -> Unit
)

/**
 * Set at start-up when auto refresh is on. Without it no countdown runs, so turning auto refresh on
 * takes effect from the next start.
 */
private var refreshTimerActivity: MainActivity? = null
private var refreshTimer: RefreshTimer? = null
private var refreshTimerJob: Job? = null

fun setRefreshTimerActivity(activity: MainActivity) {
    refreshTimerActivity = activity
}

/**
 * Starts counting down tickTime seconds, replacing any running countdown. onTick gets the seconds
 * left once a second, from tickTime down to 0; at 0 onFinish runs and the countdown starts over.
 */
fun putTimer(tickTime: Long, onTick: (Long) -> Unit, onFinish: () -> Unit) {
    refreshTimer = RefreshTimer(tickTime, onTick, onFinish)
    resetTimer()
}

/**
 * Starts the current countdown again from its full time.
 */
fun resetTimer() {
    refreshTimerJob?.cancel()
    refreshTimerJob = null
    val timer = refreshTimer ?: return
    // A zero-length countdown would refresh without pause.
    if (refreshTimerActivity == null || timer.tickTime <= 0) return

    refreshTimerJob = scope.launch {
        while (isActive) {
            for (timeLeft in timer.tickTime downTo 1) {
                timer.onTick(timeLeft)
                delay(1000)
            }
            timer.onTick(0)
            timer.onFinish()
        }
    }
}

/**
 * Stops the countdown and forgets it; the page puts it again when it comes back.
 */
fun clearTimer() {
    refreshTimerJob?.cancel()
    refreshTimerJob = null
    refreshTimer = null
}

/**
 * Formats seconds for display, e.g. 45 -> "45s", 120 -> "2m", 150 -> "2m 30s".
 */
fun parseTime(time: Long): String {
    val minutes = time / 60
    val seconds = time % 60
    return when {
        minutes == 0L -> "${seconds}s"
        seconds == 0L -> "${minutes}m"
        else -> "${minutes}m ${seconds}s"
    }
}
