/*
 * Keeps a cache of the media files this app has saved and performs saving, moving and deleting of
 * those files. From Android 10 it goes through the MediaStore Downloads collection; on older
 * versions it works on plain files under the configured save location. initSavedMediaAssets fills
 * three shared collections: a set of all saved assets, plus a visible list and a hidden list split
 * by whether the asset's first subfolder under the save directory is filtered in AssetFilterStore.
 * Each save, move or delete writes storage first, then patches these collections in place through
 * updateSaveFile or updateDeleteFile, then calls notifyAssetChange so screens reload. The card
 * metadata for a file is stored in fileMetadataStore, keyed by the asset path.
 */
package com.quamerel.fei.common.data.assets

import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.AssetFilterStore
import com.quamerel.fei.common.data.store.assetFilterStore
import com.quamerel.fei.common.data.store.fileMetadataStore
import com.quamerel.fei.common.helpers.getCardFromString
import com.quamerel.fei.common.helpers.invokeWatchers
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.images.getSaveDirPath
import com.quamerel.fei.common.images.getSaveRelativePathAndFilename
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.MediaAsset
import com.quamerel.fei.common.records.MediaAssetBuilder
import com.quamerel.fei.common.records.MediaFile
import com.quamerel.fei.common.settings.getSettings
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Columns read back for each Downloads entry. getMediaFileFromCursor looks up every column by
 * name, so all of them must stay in this projection.
 */
private val scoopedFileProject = arrayOf(
    MediaStore.Downloads._ID,
    MediaStore.Downloads.RELATIVE_PATH,
    MediaStore.Downloads.OWNER_PACKAGE_NAME,
    MediaStore.Downloads.TITLE,
    MediaStore.Downloads.MIME_TYPE,
    MediaStore.Downloads.DATE_MODIFIED,
    MediaStore.Downloads.SIZE,
    MediaStore.Downloads.WIDTH,
    MediaStore.Downloads.HEIGHT,
)

/**
 * From Android 10 on, files are saved through MediaStore into the shared Download collection, which
 * needs no storage permission; before that they are written as plain files.
 */
fun shouldUseScoopedDir(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

/**
 * The default save location under scoped storage, relative to the shared storage root.
 */
fun getDefaultHomeDir(): String = "${Environment.DIRECTORY_DOWNLOADS}/fei/"

/**
 * Used for fast membership checks such as isAssetSaved and getSavedAsset.
 */
private var savedMediaAssetSet: HashSet<MediaAsset> = hashSetOf()

/**
 * Both lists are kept newest first. getFocusAssets and getFilteredAssets return these same list
 * objects, so callers see later changes to them.
 */
private val hiddenMediaAssets: ArrayList<MediaAsset> = arrayListOf()
private val visibleMediaAssets: ArrayList<MediaAsset> = arrayListOf()

/**
 * Runs on the IO dispatcher. If assetFilterStore is null it returns at once and the previous cache
 * stays as it was.
 */
suspend fun initSavedMediaAssets(activity: BaseActivity) = withContext(Dispatchers.IO) {
    val store = assetFilterStore ?: return@withContext
    val currentMediaAssets = getSavedMediaAssets(activity)
    val saveDir = getSaveDirPath(activity)

    // The lists are cleared in place, not replaced, so that references already handed out by
    // getFocusAssets stay current.
    savedMediaAssetSet.clear()
    hiddenMediaAssets.clear()
    visibleMediaAssets.clear()

    savedMediaAssetSet = currentMediaAssets.toHashSet()
    initVisibleAndHiddenAssets(assetFilterStore = store, saveDir = saveDir, savedMediaAssets = currentMediaAssets)
}

/**
 * Returns the first folder below saveDir, with its trailing slash. For example, saveDir
 * "Download/fei/" and relativePath "Download/fei/abc/def/" give "abc/". An asset directly in
 * saveDir leaves an empty string with no slash, so the result is null.
 */
private fun getTopAssetDirectory(saveDir: String, asset: MediaAsset): String? {
    val cutSaveDir = asset.relativePath?.removePrefix(saveDir)
    val nextCharPos = cutSaveDir?.indexOf("/")
    return if (nextCharPos != null && nextCharPos != -1) cutSaveDir?.substring(0, nextCharPos + 1) else null

}

private fun initVisibleAndHiddenAssets(
    assetFilterStore: AssetFilterStore,
    saveDir: String,
    savedMediaAssets: List<MediaAsset>,
) {
    // Sorting by time descending gives the newest-first order that updateSaveFile keeps by
    // inserting at index 0. Assets with no top folder (null) go into neither list here.
    savedMediaAssets.sortedByDescending { it.time }.forEach { asset ->
        val topAssetDir = getTopAssetDirectory(saveDir = saveDir, asset = asset)
        topAssetDir?.let {
            if (assetFilterStore.isAssetFiltered(it)) {
                hiddenMediaAssets.add(asset)
            } else {
                visibleMediaAssets.add(asset)
            }
        }
    }
}

/**
 * Outside the scoped store every file under the save location becomes an asset.
 */
private fun getSavedMediaAssets(activity: BaseActivity): List<MediaAsset> = if (shouldUseScoopedDir()) {
    val currentMediaFiles = getSavedMediaFiles(activity)
    currentMediaFiles.map { MediaAssetBuilder(it).build() }
} else {
    // walkTopDown also descends into nested folders, so files at any depth under the save location
    // are included.
    val saveDir = File(getSettings(activity).getSaveLocation())
    saveDir.walkTopDown().filter { it.isFile }.map { MediaAssetBuilder(it).build() }.toList()
}

/**
 * Any exception during the query yields an empty list rather than an error, so
 * initSavedMediaAssets then builds an empty cache.
 */
private fun getSavedMediaFiles(activity: BaseActivity): List<MediaFile> = try {
    val contentUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
    val selection =
        "${MediaStore.Downloads.RELATIVE_PATH} LIKE ? AND ${MediaStore.Downloads.OWNER_PACKAGE_NAME} LIKE ?"
    val selectionArgs = arrayOf(
        "${getSaveDirPath(activity).lowercase()}%",
        "com.quamerel%",
    )

    val cursor = activity.contentResolver.query(
        contentUri,
        scoopedFileProject,
        selection,
        selectionArgs,
        null,
    )
    val mediaFiles = arrayListOf<MediaFile>()

    cursor?.let {
        while (it.moveToNext()) {
            mediaFiles.add(getMediaFileFromCursor(cursor = it))
        }
        it.close()
    }

    mediaFiles
} catch (e: Exception) {
    emptyList<MediaFile>()
}

/**
 * The optional size, width and height replace the stored columns when given. This lets a fresh
 * insert report the values the caller supplied.
 */
private fun getMediaFileFromCursor(
    cursor: Cursor,
    size: Long? = null,
    width: Long? = null,
    height: Long? = null,
): MediaFile {
    // The content URI is rebuilt from the row id, and later reads, writes and deletes use it.
    val contentUri = getUri(cursor.getLong(cursor.getColumnIndex(MediaStore.Downloads._ID)))
    val mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Downloads.MIME_TYPE))
    val mimeTypeExt = if (mimeType != null) MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) else null
    // The extension comes from the MIME type, and "jpeg" or an unknown type falls back to "jpg".
    // For example, "image/png" gives "png", while a null MIME type gives "jpg".
    val extension = if (mimeTypeExt != "jpeg") mimeTypeExt ?: "jpg" else "jpg"

    return MediaFile(
        uri = contentUri,
        relativePath = cursor.getString(cursor.getColumnIndex(MediaStore.Downloads.RELATIVE_PATH)),
        title = cursor.getString(cursor.getColumnIndex(MediaStore.Downloads.TITLE)),
        extension = extension,
        time = cursor.getLong(cursor.getColumnIndex(MediaStore.Downloads.DATE_MODIFIED)) * 1000L, // time is returned in seconds, must be in ms
        size = size ?: cursor.getLong(cursor.getColumnIndex(MediaStore.Downloads.SIZE)),
        width = width ?: cursor.getLong(cursor.getColumnIndex(MediaStore.Downloads.WIDTH)),
        height = height ?: cursor.getLong(cursor.getColumnIndex(MediaStore.Downloads.HEIGHT)),
    )
}

private fun getUri(contentId: Long): Uri = ContentUris.withAppendedId(
    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
    contentId,
)

/**
 * getFocusAssets and getFilteredAssets always return opposite lists. When the show-filtered
 * setting is on, the focus list is the hidden one.
 */
fun getFocusAssets(activity: BaseActivity): List<MediaAsset> = if (getSettings(activity).shouldShowFilteredGalleryImages()) {
    hiddenMediaAssets
} else {
    visibleMediaAssets
}

fun getFilteredAssets(activity: BaseActivity): List<MediaAsset> = if (!getSettings(activity).shouldShowFilteredGalleryImages()) {
    hiddenMediaAssets
} else {
    visibleMediaAssets
}

/**
 * Returns full relative paths, not only top folders, with each distinct path listed once.
 */
fun getSubDirectories(): List<String> = savedMediaAssetSet.mapNotNull { it.relativePath }.distinct()

/**
 * A File-based asset is built so it can be compared with the cached ones by assetPath alone.
 */
fun getSavedAsset(path: String): MediaAsset? {
    val currentAsset = MediaAssetBuilder(File(path)).build()
    return savedMediaAssetSet.find { it.assetPath == currentAsset.assetPath }
}

fun getAssetSavedPathPair(activity: BaseActivity, card: Card): Pair<String, String>? {
    return safeLet(card.boardId, card.threadId, card.imageId, card.imageFilename, card.imageExtension) { boardId, threadId, imageId, imageFilename, imageExtension ->
        getSaveRelativePathAndFilename(
            activity = activity,
            baseDir = getSaveDirPath(activity),
            boardId = boardId,
            threadId = threadId,
            threadTitle = card.threadTitle,
            fileId = imageId,
            filename = imageFilename,
            extension = imageExtension,
            findNextAvailable = false,
            useSubDir = true,
        )
    }
}

fun getAssetSavedPath(activity: BaseActivity, card: Card): String? = safeLet(card.boardId, card.threadId, card.imageId, card.imageFilename, card.imageExtension) { boardId, threadId, imageId, imageFilename, imageExtension ->
    val destFilePair = getSaveRelativePathAndFilename(
        activity = activity,
        baseDir = getSaveDirPath(activity),
        boardId = boardId,
        threadId = threadId,
        threadTitle = card.threadTitle,
        fileId = imageId,
        filename = imageFilename,
        extension = imageExtension,
        findNextAvailable = false,
        useSubDir = true,
    )
    getFilePath(destFilePair.first, destFilePair.second, imageExtension)
}

/**
 * The card fields are passed to safeLet. If safeLet yields null, the result is false.
 */
fun isAssetSaved(activity: BaseActivity, card: Card): Boolean = safeLet(card.boardId, card.threadId, card.imageId, card.imageFilename, card.imageExtension) { boardId, threadId, imageId, imageFilename, imageExtension ->
    val destFilePair = getSaveRelativePathAndFilename(
        activity = activity,
        baseDir = getSaveDirPath(activity),
        boardId = boardId,
        threadId = threadId,
        threadTitle = card.threadTitle,
        fileId = imageId,
        filename = imageFilename,
        extension = imageExtension,
        findNextAvailable = false,
        useSubDir = true,
    )
    val filePath = getFilePath(destFilePair.first, destFilePair.second, imageExtension)
    isAssetSaved(activity, filePath)
} ?: false

/**
 * Membership depends on how MediaAsset defines equality: a File-built asset must equal the cached
 * entry for the same file.
 */
fun isAssetSaved(activity: BaseActivity, path: String): Boolean = savedMediaAssetSet.contains(MediaAssetBuilder(File(path)).build())

/**
 * Plain concatenation, so relativePath must end with a separator. For example, "Download/fei/b/",
 * "x" and "png" give "Download/fei/b/x.png".
 */
fun getFilePath(relativePath: String, filename: String, extension: String) = "$relativePath$filename.$extension"

/**
 * Moves a file by copying it to the destination and then deleting the original. Returns the new
 * asset, or null if the copy could not be made.
 */
fun moveFile(
    activity: BaseActivity,
    asset: MediaAsset,
    destDirPath: String,
    destFilename: String,
): MediaAsset? {
    // An asset without an extension returns null, and nothing is copied or deleted.
    val newExtension = asset.extension ?: return null

    val newMediaAsset: MediaAsset? = when {
        // Under scoped storage, the size and dimensions of the source are carried over to the new
        // MediaStore entry.
        shouldUseScoopedDir() -> asset.file?.let {
            val size = it.size
            val width = it.width
            val height = it.height

            asset.file?.uri?.let { uri ->
                activity.contentResolver?.openInputStream(uri)?.let { inputStream ->
                    saveAssetAsMediaFile(
                        activity = activity,
                        inputStream = inputStream,
                        relativePath = destDirPath,
                        filename = destFilename,
                        extension = newExtension,
                        imageSize = size,
                        imageWidth = width,
                        imageHeight = height,
                    ).also {
                        inputStream.close()
                    }
                }
            }
        }
        else -> asset.oldFile?.let {
            saveAssetAsFile(
                activity = activity,
                file = it,
                relativePath = destDirPath,
                fullFilename = destFilename,
                extension = newExtension,
            )
        }
    }

    // The original is deleted and the caches are updated only after the copy succeeded, so a
    // failed copy leaves the source in place.
    newMediaAsset?.let {
        deleteMediaWithoutUpdate(activity = activity, mediaAsset = asset)
        updateDeleteFile(activity, asset)
        updateSaveFile(activity, newMediaAsset)

        newMediaAsset.assetPath?.let { filePath ->
            activity.invokeWatchers(
                filePath,
            )
        }

        activity.notifyAssetChange()

        // The card metadata stored under the old path is written again under the new path, so the
        // moved file keeps its source card.
        safeLet(asset.assetPath, newMediaAsset.assetPath) { oldPath, newPath ->
            val currentCard = fileMetadataStore?.getFileMetadata(oldPath)?.let { metadata ->
                getCardFromString(
                    source = metadata.source,
                    cardData = metadata.cardData,
                )
            }
            if (currentCard != null) {
                fileMetadataStore?.saveFileMetadata(newPath, currentCard)
            }
        }
    }

    return newMediaAsset
}

/**
 * Throws when the storage layer returns no asset. On success the asset is added to the caches,
 * listeners are notified, and watchers for its path are invoked.
 */
fun saveFile(
    activity: BaseActivity,
    file: File,
    relativePath: String,
    filename: String,
    extension: String,
    imageSize: Long? = null,
    imageWidth: Long? = null,
    imageHeight: Long? = null,
    card: Card? = null,
): MediaAsset {
    val mediaAsset = if (shouldUseScoopedDir()) {
        // use closes the input stream even if saving throws.
        FileInputStream(file).use { inputStream ->
            saveAssetAsMediaFile(
                activity = activity,
                inputStream = inputStream,
                relativePath = relativePath,
                filename = filename,
                extension = extension,
                imageSize = imageSize,
                imageWidth = imageWidth,
                imageHeight = imageHeight,
                card = card,
            )
        }
    } else {
        saveAssetAsFile(
            activity = activity,
            file = file,
            relativePath = relativePath,
            fullFilename = filename,
            extension = extension,
            card = card,
        )
    } ?: throw Exception("Failed to create media asset")

    updateSaveFile(activity, mediaAsset)
    activity.notifyAssetChange()

    mediaAsset.assetPath?.let {
        activity.invokeWatchers(
            it,
        )
    }

    return mediaAsset
}

/**
 * Creates a new Downloads entry, copies the stream into it, and reads the entry back. Returns null
 * if the content resolver is missing, the insert fails, or the new row cannot be queried.
 */
private fun saveAssetAsMediaFile(
    activity: BaseActivity,
    inputStream: InputStream,
    relativePath: String,
    filename: String,
    extension: String,
    imageSize: Long? = null,
    imageWidth: Long? = null,
    imageHeight: Long? = null,
    card: Card? = null,
): MediaAsset? {
    val contentResolver = activity.contentResolver

    return contentResolver?.let {
        val contentCollection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        val newSaveDetails = ContentValues().apply {
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            put(MediaStore.Downloads.DISPLAY_NAME, "$filename.$extension")
            put(MediaStore.Downloads.MIME_TYPE, mimeType)
            put(MediaStore.Downloads.RELATIVE_PATH, relativePath)
            // DATE_MODIFIED is stored in seconds, so the current milliseconds are divided by 1000.
            put(MediaStore.Downloads.DATE_MODIFIED, System.currentTimeMillis() / 1000)
            imageSize?.let { size ->
                put(MediaStore.Downloads.SIZE, size)
            }
            imageWidth?.let { width ->
                put(MediaStore.Downloads.WIDTH, width)
            }
            imageHeight?.let { height ->
                put(MediaStore.Downloads.HEIGHT, height)
            }
        }
        val newMediaUri = contentResolver.insert(contentCollection, newSaveDetails)

        // The return here leaves saveAssetAsMediaFile itself with null, because let is inline,
        // when the insert gave no URI.
        contentResolver.openOutputStream(newMediaUri ?: return null)?.apply {
            // The whole input is read into memory before it is written.
            write(inputStream.readBytes())
        }?.close()

        val mediaFile = newMediaUri?.let { uri ->
            val cursor = contentResolver.query(uri, scoopedFileProject, null, null)
            cursor?.let {
                if (it.moveToNext()) {
                    val file = getMediaFileFromCursor(it, imageSize, imageWidth, imageHeight)
                    it.close()
                    MediaAssetBuilder(file).build()
                } else {
                    it.close()
                    null
                }
            }
        }

        // Metadata is saved only when both the new asset path and a card are present.
        safeLet(mediaFile?.assetPath, card) { path, cardToSave ->
            fileMetadataStore?.saveFileMetadata(path, cardToSave)
        }

        mediaFile
    }
}

/**
 * Here relativePath is used as a full directory path that ends with a separator, because the file
 * name is appended to it directly.
 */
private fun saveAssetAsFile(
    activity: BaseActivity,
    file: File,
    relativePath: String,
    fullFilename: String,
    extension: String,
    card: Card? = null,
): MediaAsset? {
    setupDirFile(relativePath)

    val newFile = File("$relativePath$fullFilename.$extension")
    FileOutputStream(newFile).use {
        it.write(file.readBytes())
        it.flush()
    }

    if (card != null) {
        fileMetadataStore?.saveFileMetadata(newFile.path, card)
    }

    // Asks the media scanner to index the new file so it shows up in other apps.
    broadcastFile(activity, newFile)

    return MediaAssetBuilder(newFile).build()
}

private fun broadcastFile(activity: BaseActivity, file: File) {
    try {
        activity.sendBroadcast(
            Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)),
        )
    } catch (e: Exception) {
        // no-op
    }
}

/**
 * mkdir creates one level at a time, so only the target folder and its direct parent are created
 * here, not deeper missing ancestors.
 */
private fun setupDirFile(relativePath: String): File {
    val file = File(relativePath)
    if (file.parentFile?.exists() != true) {
        file.parentFile?.mkdir()
    }
    if (!file.exists()) {
        file.mkdir()
    }
    return file
}

/**
 * Runs on the IO dispatcher. Storage is deleted first, then the caches are updated, then listeners
 * are notified.
 */
suspend fun deleteAsset(activity: BaseActivity, asset: MediaAsset) = withContext(Dispatchers.IO) {
    deleteMediaWithoutUpdate(activity, asset)
    updateDeleteFile(activity, asset)
    activity.notifyAssetChange()
}

/**
 * A MediaStore entry is deleted through its URI. Only when there is no such entry is the plain
 * file deleted instead.
 */
private fun deleteMediaWithoutUpdate(activity: BaseActivity, mediaAsset: MediaAsset) {
    mediaAsset.file?.let {
        activity.contentResolver.delete(mediaAsset.file!!.uri, null, null)
    } ?: mediaAsset.oldFile?.delete()
}

/**
 * If assetFilterStore is null, nothing is cached. An asset with no top folder counts as visible
 * here, and new assets go to the front of a list to keep the newest-first order.
 */
private fun updateSaveFile(activity: BaseActivity, mediaAsset: MediaAsset) {
    val store = assetFilterStore ?: return
    val saveDir = getSaveDirPath(activity)
    val topAssetDir = getTopAssetDirectory(saveDir = saveDir, asset = mediaAsset)

    savedMediaAssetSet.add(mediaAsset)

    if (topAssetDir == null || !store.isAssetFiltered(topAssetDir)) {
        visibleMediaAssets.add(0, mediaAsset)
    } else {
        hiddenMediaAssets.add(0, mediaAsset)
    }
}

/**
 * A null store counts as unfiltered, so the asset is removed from the visible list. Assets with no
 * top folder are removed only from the set.
 */
private fun updateDeleteFile(activity: BaseActivity, mediaAsset: MediaAsset) {
    val store = assetFilterStore

    val saveDir = getSaveDirPath(activity)
    val topAssetDir = getTopAssetDirectory(saveDir = saveDir, asset = mediaAsset)

    savedMediaAssetSet.remove(mediaAsset)

    topAssetDir?.let {
        if (store?.isAssetFiltered(it) == true) {
            hiddenMediaAssets.remove(mediaAsset)
        } else {
            visibleMediaAssets.remove(mediaAsset)
        }
    }
}
