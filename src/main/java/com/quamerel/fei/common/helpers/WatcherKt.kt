package com.quamerel.fei.common.helpers

import com.quamerel.fei.activities.BaseActivity

/**
 * Callbacks that keep views of a saved file current (an open viewer's title and menu) when the file
 * is saved, moved or deleted. Kept per activity, then per file path, then by the id putWatcher
 * returns. Only touched on the main thread.
 */
private val watchers = HashMap<BaseActivity, HashMap<String, HashMap<Long, () -> Unit>>>()
private var lastWatcherId: Long = 0

/**
 * Registers an activity. Its pages may already have put watchers while the activity started, so
 * those are kept.
 */
fun putWatcherActivity(activity: BaseActivity) {
    watchers.getOrPut(activity) { HashMap() }
}

/**
 * Drops the activity with every watcher its pages put.
 */
fun removeWatcherActivity(activity: BaseActivity) {
    watchers.remove(activity)
}

/**
 * Calls callback whenever filePath changes, until removeWatcher is called with the returned id or
 * the activity is removed.
 */
fun putWatcher(activity: BaseActivity, filePath: String, callback: () -> Unit): Long {
    val contentId = ++lastWatcherId
    watchers.getOrPut(activity) { HashMap() }
        .getOrPut(filePath) { HashMap() }[contentId] = callback
    return contentId
}

fun removeWatcher(activity: BaseActivity, filePath: String, contentId: Long) {
    val pathWatchers = watchers[activity]?.get(filePath) ?: return
    pathWatchers.remove(contentId)
    if (pathWatchers.isEmpty()) {
        watchers[activity]?.remove(filePath)
    }
}

/**
 * Tells every watcher of filePath, in all open activities, that the file changed. Runs them on the
 * main thread, as saving may finish on another one.
 */
fun BaseActivity.invokeWatchers(filePath: String) {
    runOnUiThread {
        // Copied first, as a callback may put or remove watchers.
        watchers.values
            .flatMap { it[filePath]?.values.orEmpty() }
            .forEach { it() }
    }
}

/**
 * Runs all watchers of the activity, so its views catch up with changes made while it was in the
 * background.
 */
fun invokeAllWatchers(activity: BaseActivity) {
    watchers[activity]?.values
        ?.flatMap { it.values }
        ?.forEach { it() }
}
