package com.quamerel.fourchan

import android.content.Context
import com.quamerel.fei.common.settings.getSettings

/**
 * The origins the board is reached at: api (JSON), media (files and thumbnails), static (flag
 * images), boards (board and thread pages), sys (posting and pass sign-in) and www (front page,
 * remote config).
 */
data class FourChanHosts(
    val api: String,
    val media: String,
    val static: String,
    val boards: String,
    val sys: String,
    val www: String,
)

private val realHosts = FourChanHosts(
    api = "https://a.4cdn.org",
    media = "https://i.4cdn.org",
    static = "https://s.4cdn.org",
    boards = "https://boards.4chan.org",
    sys = "https://sys.4chan.org",
    www = "https://www.4chan.org",
)

/**
 * The real hosts, or, when the setting SERVER_BASE_URL_OVERRIDE holds an origin (e.g.
 * http://127.0.0.1:8080), that one origin for all six: a stand-in serves every host's paths.
 */
fun fourChanHosts(context: Context): FourChanHosts {
    val override = getSettings(context).getServerBaseUrlOverride().trim().trimEnd('/')
    return if (override.isEmpty()) realHosts else FourChanHosts(override, override, override, override, override, override)
}

/**
 * True while the override points every host at a stand-in.
 */
internal fun isHostOverridden(context: Context) = getSettings(context).getServerBaseUrlOverride().isNotBlank()
