package com.quamerel.fourchan

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Status and body of one answer; the body is read only for 200.
 */
internal class HttpAnswer(val code: Int, val body: String?)

private val requestLock = Object()
private var lastRequestTime = 0L

/**
 * The API asks for no more than one request a second, so requests wait their turn here.
 */
private const val minRequestInterval = 1000L

/**
 * Blocking GET; throws IOException when no answer arrives.
 */
@Throws(IOException::class)
internal fun httpGet(url: String): HttpAnswer {
    synchronized(requestLock) {
        val wait = lastRequestTime + minRequestInterval - System.currentTimeMillis()
        if (wait > 0) Thread.sleep(wait)
        lastRequestTime = System.currentTimeMillis()
    }
    val connection = URL(url).openConnection() as HttpURLConnection
    try {
        connection.connectTimeout = 15000
        connection.readTimeout = 30000
        connection.setRequestProperty("Accept", "application/json")
        val code = connection.responseCode
        val body = if (code == HttpURLConnection.HTTP_OK) {
            connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } else null
        return HttpAnswer(code, body)
    } finally {
        connection.disconnect()
    }
}
