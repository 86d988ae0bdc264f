package com.quamerel.fei.common.images

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.records.MediaAsset
import java.io.File
import java.io.FileNotFoundException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Cache folders: downloaded card files, and files picked through the system picker.
 */
private const val FETCHED_DIR = "fetched"
private const val PICKED_DIR = "picked"

/**
 * Gets the asset's file into the app cache: a card's file is downloaded from the board's media
 * address, any other asset is copied from its own stream. The callback runs on the main thread
 * with null when that fails.
 */
fun fetchFile(activity: BaseActivity, asset: MediaAsset, callback: (File?) -> Unit) {
    scope.launch {
        val file = withContext(Dispatchers.IO) {
            try {
                fetchFileNow(activity, asset)
            } catch (e: Exception) {
                null
            }
        }
        callback(file)
    }
}

private fun fetchFileNow(activity: BaseActivity, asset: MediaAsset): File? {
    val dir = File(activity.cacheDir, FETCHED_DIR).apply { mkdirs() }
    val card = asset.card
        ?: return asset.getInputStream(activity)?.let { input ->
            val target = File(dir, File(asset.fullFilename ?: "asset").name)
            input.use { stream -> target.outputStream().use { stream.copyTo(it) } }
            target
        }

    val name = safeLet(card.imageId, card.imageExtension) { imageId, extension ->
        "${card.boardId}-$imageId.$extension"
    } ?: return null
    val target = File(dir, name)
    // The board never changes a posted file, so an earlier download is reused.
    if (target.exists() && target.length() > 0) return target

    val url = card.source?.app?.getImageUrl(activity, card) ?: return null
    val connection = URL(if (url.startsWith("//")) "https:$url" else url).openConnection() as HttpURLConnection
    try {
        connection.connectTimeout = 15_000
        connection.readTimeout = 30_000
        if (connection.responseCode !in 200..299) return null
        // Written beside the target first, so an interrupted download is never taken as done; each
        // download has its own part file, as the viewer may fetch the same file twice at once.
        val partial = File.createTempFile(name, ".part", dir)
        connection.inputStream.use { input -> partial.outputStream().use { input.copyTo(it) } }
        return if (partial.renameTo(target) || target.exists()) target else null
    } finally {
        connection.disconnect()
    }
}

/**
 * A picked content uri as a local file: a file uri is used as it is, anything else is copied into
 * the cache under its display name. Throws when the uri cannot be read.
 */
fun resolvedFile(activity: BaseActivity, uri: Uri): File {
    if (uri.scheme == ContentResolver.SCHEME_FILE) {
        uri.path?.let { return File(it) }
    }

    val name = getDisplayName(activity, uri) ?: uri.lastPathSegment ?: "picked"
    val dir = File(activity.cacheDir, PICKED_DIR).apply { mkdirs() }
    // Only the last segment is kept, so a name cannot reach outside the cache folder.
    val file = File(dir, File(name).name)
    val input = activity.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
    input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
    return file
}

private fun getDisplayName(activity: BaseActivity, uri: Uri): String? = try {
    activity.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
} catch (e: Exception) {
    null
}
