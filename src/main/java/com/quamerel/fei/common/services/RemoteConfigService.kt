package com.quamerel.fei.common.services

import android.content.Context
import com.quamerel.fei.common.helpers.moshi
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fourchan.fourChanHosts
import com.quamerel.fourchan.httpGet
import com.quamerel.fourchan.isHostOverridden
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A stored config younger than this is kept without asking again.
 */
private const val remoteConfigRefreshInterval = 60 * 60 * 1000L

/**
 * Refreshes the stored remote config in the background; the pages read what is stored, so a new
 * config shows from the next screen that reads it. Only a stand-in server (the address override)
 * is asked: the real service's config address is unknown, so without the override the stored
 * config stays as it is.
 */
fun initRemoteConfig(context: Context) {
    if (!isHostOverridden(context)) return
    val settings = getSettings(context)
    val now = System.currentTimeMillis()
    if (now - settings.getLastRemoteConfigFetchedTime() in 0 until remoteConfigRefreshInterval) return

    val url = "${fourChanHosts(context).www}/remote-config.json"
    scope.launch(Dispatchers.IO) {
        try {
            val config = httpGet(url).body?.let { moshi.adapter(RemoteConfig::class.java).fromJson(it) }
            if (config != null) {
                settings.setRemoteConfig(config)
                settings.setLastRemoteConfigFetchedTime(now)
            }
        } catch (e: Exception) {
            // No config this time; the stored one stays and the next start asks again.
        }
    }
}
