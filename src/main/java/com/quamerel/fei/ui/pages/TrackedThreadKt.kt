@file:JvmName("TrackedThreadKt")

package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.getMainActivity
import com.quamerel.fei.common.settings.getSettings

/**
 * True during the app's first run. Tracked entries updated then have no viewed counts from an
 * earlier run, so the tracker stores the fetched counts as viewed instead of reporting every
 * existing reply as unseen.
 */
fun isFirstTrackedEntryUpdate(): Boolean {
    return getMainActivity()?.let { getSettings(it).isFirstAppOpen() } ?: false
}
