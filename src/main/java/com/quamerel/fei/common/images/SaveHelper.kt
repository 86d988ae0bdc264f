/*
 * Saves card images into a settings-driven folder tree, and moves or deletes saved files
 * afterward. A single save runs saveImage, then fetchFile, then the private saveImage, then
 * saveFile. Along the way getSaveRelativePathAndFilename turns the settings, board, thread and
 * extension into a directory and a file name, and callbacks report back with a snack bar that
 * offers a follow-up action. Batch saves share module state: jobs go into saveQueue and saveTask
 * drains it one job at a time, each job's finish callback polling the next, while isSaving stops a
 * second loop from starting. setBatchSaveActivity must be called before batchSave, and process ids
 * let callers cancel an older batch or ignore its results.
 */
package com.quamerel.fei.common.images

import android.app.AlertDialog
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.assets.deleteAsset
import com.quamerel.fei.common.data.assets.getFilePath
import com.quamerel.fei.common.data.assets.getSavedAsset
import com.quamerel.fei.common.data.assets.isAssetSaved
import com.quamerel.fei.common.data.assets.saveFile
import com.quamerel.fei.common.data.assets.shouldUseScoopedDir
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.invokeWatchers
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.helpers.showListDialog
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.MediaAsset
import com.quamerel.fei.common.records.MediaAssetBuilder
import com.quamerel.fei.common.settings.DefinedValue
import com.quamerel.fei.common.settings.Settings
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.TextListItem
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Characters that getSafeDirName replaces with '_' when a thread title becomes a folder name.
 */
val invalidDirCharacters: Set<Char> = setOf('~', '@', '$', '%', '^', '#', '*', '+', '/', '\\', '[', ']', '+', ':', '>', '<', '?')

// Lookup table indexed by character code (0..255), true for characters that are not allowed.
fun getInvalidCharacterBooleanArray(invalidCharacters: Set<Char>): BooleanArray {
    // BooleanArray(256) starts all false; it is turned into a list to set entries, then back into
    // an array.
    val isInvalid = BooleanArray(256).toMutableList()
    for (character in invalidCharacters) {
        // Indexing by char code needs every given character to be below 256, as all of
        // invalidDirCharacters are.
        isInvalid[character.toInt()] = true
    }
    return isInvalid.toBooleanArray()
}

private val invalidFileCharactersBooleanArray = getInvalidCharacterBooleanArray(invalidDirCharacters)

/**
 * Activity used by the batch loop for settings, permissions and file access; while it is null,
 * batchSave queues nothing.
 */
private var batchSaveActivity: BaseActivity? = null
/**
 * Counter handed out by initBatchSaveId and bumped by cancelBatchSave and batchSave.
 */
private var batchSaveProcessId = 0
/**
 * True while saveTask is draining the queue, so a second batchSave call only enqueues its jobs.
 */
private var isSaving = false
private val saveQueue = LinkedBlockingQueue<SaveJob>()
/**
 * Ids of cancelled batches; queued jobs carrying one of these ids are skipped without saving.
 */
private var cancelledProcessIds = HashSet<Int>()

/**
 * Only jobs whose processId equals this value report results to their own callback.
 */
private var currentBatchSaveProcessId = 0

fun getFavoriteDir(activity: BaseActivity) = "${getSaveDirPath(activity)}favorites/"

fun getAlternativeFavoriteDir(activity: BaseActivity) = "${getSaveDirPath(activity)}alternative-favorites/"

/**
 * Uses the scoped-storage location or the legacy save location, then ensures a trailing '/', so
 * the favorites helpers can append names directly.
 */
fun getSaveDirPath(activity: BaseActivity): String {
    val settings = getSettings(activity)
    val saveDir: String
    saveDir = if (shouldUseScoopedDir()) {
        settings.getScoopedStorageLocation()
    } else {
        settings.getSaveLocation()
    }
    return saveDir.let {
        if (!it.endsWith('/')) {
            "${it}/"
        } else it
    }
}

fun moveFile(activity: BaseActivity, asset: MediaAsset, destDir: String): Pair<Boolean, MediaAsset?> {
    return try {
        // The name and extension are both required; with useSubDir false the destination is just
        // destDir, and with fileId null the name stays the asset's filename.
        val saveRelativePathAndFilenames = safeLet(asset.filename, asset.extension) { filename, extension ->
            getSaveRelativePathAndFilename(
                activity = activity,
                baseDir = destDir,
                boardId = "",
                threadId = "",
                threadTitle = null,
                fileId = null,
                filename = filename,
                extension = extension,
                findNextAvailable = true,
                useSubDir = false
            )
        }
        // Returns (true, moved asset) on success, and (false, null) when the name or extension is
        // missing or any step throws.
        if (saveRelativePathAndFilenames != null) {
            val file = com.quamerel.fei.common.data.assets.moveFile(
                activity,
                asset,
                saveRelativePathAndFilenames.first,
                saveRelativePathAndFilenames.second
            )
            true to file
        } else false to null
    } catch (e: Exception) {
        false to null
    }
}

fun deleteMediaAsset(activity: BaseActivity, mediaAsset: MediaAsset, callback: (() -> Unit)? = null) {
    // Deletion runs in the background; the watcher notification, snack bar and callback switch to
    // the main dispatcher.
    scope.launch {
        try {
            deleteAsset(activity, mediaAsset)
            withContext(Dispatchers.Main) {
                // Watchers are told about the deleted path so views showing it can refresh.
                mediaAsset.assetPath?.let { activity.invokeWatchers(it) }
                activity.showSnackBar("File deleted")
                callback?.invoke()
            }
        } catch (e: Exception) {
            activity.showSnackBar("Error when deleting file")
        }
    }
}

/**
 * Runs on the IO dispatcher. Scoped storage needs no runtime permission; otherwise the save only
 * happens once read/write permission is granted, and a denial does nothing.
 */
suspend fun persistsImageOfCard(activity: BaseActivity, card: Card) {
    withContext(Dispatchers.IO) {
        if (shouldUseScoopedDir()) {
            saveImage(activity, card, { onSuccess(activity, it) }, { onSaveFailure(activity, it, card) })
        } else {
            activity.executeWithReadWritePermission { granted ->
                if (granted) saveImage(activity, card, { onSuccess(activity, it) }, { onSaveFailure(activity, it, card) })
            }
        }
    }
}

fun onSuccess(activity: BaseActivity, asset: MediaAsset) {
    // Shows the saved path relative to the save directory, e.g. "saves/g/123/cat.png" with base
    // "saves/" is shown as "g/123/cat.png".
    showImageSaveSnackBar(activity, "File saved as: ${(asset.assetPath?.removePrefix(getSaveDirPath(activity)))}", asset)
}

private fun showImageSaveSnackBar(activity: BaseActivity, text: String, mediaAsset: MediaAsset) {
    val settings = getSettings(activity)
    // Only the first enabled option is offered, in the order edit, delete, move, alternative move;
    // if none is enabled, no snack bar is shown.
    when {
        settings.shouldShowSnackBarAllOptionOnImageSave() -> activity.showSnackBar(
            text = text,
            forText = "Edit",
            callback = { editSavedFile(activity, mediaAsset) })
        settings.shouldShowDeleteOptionOnImageSave() -> activity.showSnackBar(
            text = text,
            forText = "Delete",
            callback = { deleteMediaAsset(activity, mediaAsset) })
        settings.shouldShowMoveToFavoriteOptionOnImageSave() -> activity.showSnackBar(
            text = text,
            forText = "Move",
            callback = { moveFileToFavorite(activity, mediaAsset) })
        settings.shouldShowMoveToAltFavoriteOptionOnImageSave() -> activity.showSnackBar(
            text = text,
            forText = "Move",
            callback = { moveFileToFavoriteAlt(activity, mediaAsset) })
    }
}

private fun editSavedFile(activity: BaseActivity, mediaAsset: MediaAsset) {
    // Declared before assignment so the item callbacks can dismiss the dialog that contains them;
    // they run only after showListDialog has returned.
    var dialog: AlertDialog? = null
    dialog = showListDialog(
        activity,
        listOf<BaseListItem>(
            TextListItem(
                BetterTextBuilder(activity).append("Action can be customized in Settings -> Images and Videos.")
            ),
            ActionableTextListItem(
                BetterTextBuilder(activity).append("Delete file"),
                BetterTextBuilder(activity).append("Delete saved file."),
                onClickCallback = {
                    deleteMediaAsset(activity, mediaAsset)
                    dialog?.dismiss()
                }
            ),
            ActionableTextListItem(
                BetterTextBuilder(activity).append("Move to favorites"),
                BetterTextBuilder(activity).append("Moved saved file to the favorites folder."),
                onClickCallback = {
                    moveFileToFavorite(activity, mediaAsset)
                    dialog?.dismiss()
                }
            ),
            ActionableTextListItem(
                BetterTextBuilder(activity).append("Move to alternative favorites"),
                BetterTextBuilder(activity).append("Moved saved file to the alternative favorites folder."),
                onClickCallback = {
                    moveFileToFavoriteAlt(activity, mediaAsset)
                    dialog?.dismiss()
                },
                showBottomDivider = false
            )
        )
    ) {}?.first
}

private fun moveFileToFavorite(activity: BaseActivity, mediaAsset: MediaAsset) {
    val result = moveFile(activity, mediaAsset, getFavoriteDir(activity))
    // Watchers are notified of the asset's original path, whether or not the move succeeded.
    mediaAsset.assetPath?.let { activity.invokeWatchers(it) }
    activity.showSnackBar(if (result.first) "File moved to favorites as ${result.second?.fullFilename}" else "Failed to move file")
}

private fun moveFileToFavoriteAlt(activity: BaseActivity, mediaAsset: MediaAsset) {
    val result = moveFile(activity, mediaAsset, getAlternativeFavoriteDir(activity))
    mediaAsset.assetPath?.let { activity.invokeWatchers(it) }
    activity.showSnackBar(if (result.first) "File moved to alternative favorites as ${result.second?.fullFilename}" else "Failed to move file")
}

fun onSaveFailure(activity: BaseActivity, failureType: FailureType, card: Card) {
    when (failureType) {
        FailureType.ALREADY_SAVED -> handleAlreadySavedFile(activity, card)
        FailureType.UNABLE_TO_FETCH_FILE -> activity.showSnackBar("Unable to fetch file")
        FailureType.INTERNAL_ERROR -> activity.showSnackBar("Failed to save file")
    }
}

/**
 * Rebuilds the path with findNextAvailable false to find the file that already exists and offers
 * the usual save actions for it. If no saved asset is found, nothing is shown.
 */
fun handleAlreadySavedFile(activity: BaseActivity, card: Card) {
    safeLet(
        card.boardId,
        card.threadId,
        card.imageId,
        card.imageFilename,
        card.imageExtension
    ) { boardId, threadId, imageId, imageFilename, imageExtension ->
        val saveRelativePathAndFilename = getSaveRelativePathAndFilename(
            activity,
            getSaveDirPath(activity),
            boardId,
            threadId,
            card.threadTitle,
            imageId,
            imageFilename,
            imageExtension,
            findNextAvailable = false,
            useSubDir = true
        )

        val mediaAsset = getSavedAsset(getFilePath(saveRelativePathAndFilename.first, saveRelativePathAndFilename.second, imageExtension))
        mediaAsset?.let {
            showImageSaveSnackBar(activity, "Another file already saved as: ${it.assetPath?.removePrefix(getSaveDirPath(activity))}", it)
        }
    }
}

fun setBatchSaveActivity(activity: BaseActivity) {
    batchSaveActivity = activity
}

/**
 * Increments first, so the first id handed out is 1.
 */
fun initBatchSaveId() = ++batchSaveProcessId

fun getCurrentBatchSaveId() = currentBatchSaveProcessId

fun setCurrentBatchSaveId(id: Int) {
    currentBatchSaveProcessId = id
}

/**
 * Marks the old batch as cancelled, so its jobs still in the queue are skipped by saveFileFromJob.
 */
fun cancelBatchSave(oldId: Int) {
    ++batchSaveProcessId
    cancelledProcessIds.add(oldId)
}

/**
 * Counts only jobs still waiting; the job currently being saved has already been polled.
 */
fun getBatchSavingJobCount() = saveQueue.size

fun batchSave(jobs: List<SaveJob>) {
    ++batchSaveProcessId
    // Enqueues every job, then starts the drain loop only if it is not already running.
    val task = {
        jobs.forEach {
            saveQueue.put(it)
        }
        if (!isSaving) {
            isSaving = true
            batchSave()
        }
    }
    // Without an activity set, or without a granted permission, the jobs are never enqueued.
    batchSaveActivity?.run {
        if (shouldUseScoopedDir()) {
            task.invoke()
        } else {
            executeWithReadWritePermission { granted ->
                if (granted) task.invoke()
            }
        }
    }
}

private fun batchSave() {
    saveTask()
}

/**
 * Each job's finish callback calls saveTask again, so jobs run one after another until poll
 * returns null, which clears isSaving.
 */
private fun saveTask() {
    val saveJob = saveQueue.poll()
    val activity = batchSaveActivity
    if (saveJob != null && activity != null) {
        saveFileFromJob(activity, saveJob) {
            saveTask()
        }
    } else {
        isSaving = false
    }
}

private fun saveFileFromJob(activity: BaseActivity, saveJob: SaveJob, finishCallback: () -> Unit) {
    val card = saveJob.card
    val processId = saveJob.processId
    // Cancelled jobs skip saving but still call finishCallback so the loop continues.
    if (cancelledProcessIds.contains(processId)) {
        finishCallback.invoke()
        return
    }
    try {
        saveImage(activity, card,
            successCallback = {
                if (processId == currentBatchSaveProcessId) {
                    saveJob.callback.invoke(true)
                }
                finishCallback.invoke()
            },
            failureCallback = {
                if (processId == currentBatchSaveProcessId) {
                    saveJob.callback.invoke(false)
                }
                finishCallback.invoke()
            })
    } catch (e: Exception) {
        if (processId == currentBatchSaveProcessId && !cancelledProcessIds.contains(processId)) {
            saveJob.callback.invoke(false)
        }
        finishCallback.invoke()
    }
}

/**
 * With the skip-duplicates setting on, an already saved card fails with ALREADY_SAVED before any
 * fetch. Otherwise the file is fetched, and a null file fails with UNABLE_TO_FETCH_FILE.
 */
internal fun saveImage(
    activity: BaseActivity,
    card: Card,
    successCallback: (mediaAsset: MediaAsset) -> Unit,
    failureCallback: (failureType: FailureType) -> Unit
) {
    if (isAssetSaved(activity, card) && getSettings(activity).shouldNotSaveFileIfItAlreadyExists()) {
        failureCallback(FailureType.ALREADY_SAVED)
    } else {
        fetchFile(activity, MediaAssetBuilder(card).build()) { file ->
            if (file != null) {
                try {
                    saveImage(activity, card, file, successCallback, failureCallback)
                } catch (e: Exception) {
                    failureCallback(FailureType.INTERNAL_ERROR)
                }
            } else {
                failureCallback(FailureType.UNABLE_TO_FETCH_FILE)
            }
        }
    }
}

private fun saveImage(
    activity: BaseActivity,
    card: Card,
    file: File,
    successCallback: (mediaAsset: MediaAsset) -> Unit,
    failureCallback: (failureType: FailureType) -> Unit
) {
    safeLet(
        card.boardId,
        card.threadId,
        card.imageId,
        card.imageFilename,
        card.imageExtension
    ) { boardId, threadId, imageId, imageFilename, imageExtension ->
        val findNextAvailable = !getSettings(activity).shouldNotSaveFileIfItAlreadyExists()
        val saveRelativePathAndFilename = getSaveRelativePathAndFilename(
            activity,
            getSaveDirPath(activity),
            boardId,
            threadId,
            card.threadTitle,
            imageId,
            imageFilename,
            imageExtension,
            findNextAvailable,
            useSubDir = true
        )
        try {
            val mediaAsset =
                saveFile(
                    activity,
                    file,
                    saveRelativePathAndFilename.first,
                    saveRelativePathAndFilename.second,
                    imageExtension,
                    card.imageSize,
                    card.imageWidth,
                    card.imageHeight,
                    card
                )
            successCallback(mediaAsset)
        } catch (e: Exception) {
            failureCallback(FailureType.INTERNAL_ERROR)
        }
    }
}

/**
 * Returns (directory ending in '/', file name without extension). Example: base "saves", board
 * "g", thread "123", extension "png" with board, thread and png subfolders enabled and order
 * BOARD_THREAD_TYPE gives "saves/g/123/png/"; with TYPE_BOARD_THREAD it gives "saves/png/g/123/".
 */
fun getSaveRelativePathAndFilename(
    activity: BaseActivity,
    baseDir: String,
    boardId: String,
    threadId: String,
    threadTitle: String?,
    fileId: String?,
    filename: String,
    extension: String,
    findNextAvailable: Boolean,
    useSubDir: Boolean
): Pair<String, String> {
    val settings = getSettings(activity)
    // For fileId "111" and filename "cat": the id setting gives "111", the filename setting "cat",
    // the combined setting "111 cat", and no setting "111". A null fileId always gives the
    // filename.
    val fullFileName = toFileNameComponent(when {
        fileId == null -> filename
        settings.shouldSaveFileUsingId() -> fileId
        settings.shouldSaveFileUsingFilename() -> filename
        settings.shouldSaveFileUsingIdAndFilename() -> "$fileId $filename"
        else -> fileId
    })
    val saveFileOrder = settings.getSaveFileOrder()

    // baseDir may lack a trailing '/'; one is added before segments are appended.
    var dirPath = baseDir.let {
        if (!it.endsWith('/')) {
            "$it/"
        } else it
    }

    // Without subdirectories the name goes straight into the base directory, as moveFile needs.
    if (!useSubDir) {
        return dirPath to fullFileName
    }

    val boardPathWithoutSlash = addBoardIdPath(settings, boardId)
    // A separator is added only after a non-empty segment, so disabled segments never produce
    // "//"; the file type segment already carries its own slash.
    val boardPathSeparator = if (boardPathWithoutSlash.isNotEmpty()) "/" else ""

    val threadPathWithoutSlash = addThreadIdPath(settings, threadId, threadTitle)
    val threadPathSeparator = if (threadPathWithoutSlash.isNotEmpty()) "/" else ""

    val fileTypePathWithSlash = addFileTypePath(settings, extension)

    when (saveFileOrder) {
        DefinedValue.SAVE_DIR_ORDER_BOARD_THREAD_TYPE -> {
            dirPath += boardPathWithoutSlash + boardPathSeparator + threadPathWithoutSlash + threadPathSeparator + fileTypePathWithSlash
        }
        DefinedValue.SAVE_DIR_ORDER_BOARD_TYPE_THREAD -> {
            dirPath += boardPathWithoutSlash + boardPathSeparator + fileTypePathWithSlash + threadPathWithoutSlash + threadPathSeparator
        }
        DefinedValue.SAVE_DIR_ORDER_THREAD_BOARD_TYPE -> {
            dirPath += threadPathWithoutSlash + threadPathSeparator + boardPathWithoutSlash + boardPathSeparator + fileTypePathWithSlash
        }
        DefinedValue.SAVE_DIR_ORDER_THREAD_TYPE_BOARD -> {
            dirPath += threadPathWithoutSlash + threadPathSeparator + fileTypePathWithSlash + boardPathWithoutSlash + boardPathSeparator
        }
        DefinedValue.SAVE_DIR_ORDER_TYPE_BOARD_THREAD -> {
            dirPath += fileTypePathWithSlash + boardPathWithoutSlash + boardPathSeparator + threadPathWithoutSlash + threadPathSeparator
        }
        DefinedValue.SAVE_DIR_ORDER_TYPE_THREAD_BOARD -> {
            dirPath += fileTypePathWithSlash + threadPathWithoutSlash + threadPathSeparator + boardPathWithoutSlash + boardPathSeparator
        }
        else -> {}
    }

    return dirPath to fullFileName
}

/**
 * Characters at or above 256 are kept unchanged because the lookup table covers only codes 0 to
 * 255. Example: "What? #1" becomes "What_ _1".
 */
private fun getSafeDirName(dirName: String): String {
    val sb = StringBuilder()
    for (c in dirName.toCharArray()) {
        if (c.toInt() <= 255 && invalidFileCharactersBooleanArray[c.toInt()]) {
            sb.append('_')
        } else sb.append(c)
    }
    return toFileNameComponent(sb.toString())
}

// Keeps a single path segment: separators are replaced and "." / ".." are not used as names.
private fun toFileNameComponent(name: String): String {
    val replaced = name.replace('/', '_').replace('\\', '_')
    // Example: "a/b" becomes "a_b", and ".." becomes "__", so the name cannot point at a parent
    // directory.
    return if (replaced == "." || replaced == "..") replaced.replace('.', '_') else replaced
}

private fun addBoardIdPath(settings: Settings, boardId: String): String {
    return when {
        settings.shouldSaveFileInBoardSubdirectories() && boardId.isNotEmpty() -> boardId
        else -> ""
    }
}

/**
 * The thread id wins when its setting is on. The title setting uses the sanitized title, falls
 * back to the id when there is no title, and gives "" when the id is also empty.
 */
private fun addThreadIdPath(settings: Settings, threadId: String, threadTitle: String?): String {
    return when {
        settings.shouldSaveFileInThreadSubdirectories() && threadId.isNotEmpty() -> threadId
        settings.shouldSaveFileInThreadSubdirectoriesWithTitle() && threadTitle != null -> getSafeDirName(threadTitle)
        settings.shouldSaveFileInThreadSubdirectoriesWithTitle() && threadTitle == null && threadId.isNotEmpty() -> threadId
        else -> ""
    }
}

private fun addFileTypePath(settings: Settings, extension: String): String {
    return when {
        // The extension match ignores case, so "PNG" also goes to "png/".
        extension.equals("jpg", true) && settings.shouldSaveJpgInSubdirectory() -> "jpg/"
        extension.equals("png", true) && settings.shouldSavePngInSubdirectory() -> "png/"
        extension.equals("gif", true) && settings.shouldSaveGifInSubdirectory() -> "gif/"
        extension.equals("webm", true) && settings.shouldSaveWebmInSubdirectory() -> "webm/"
        extension.equals("mp4", true) && settings.shouldSaveMp4InSubdirectory() -> "mp4/"
        else -> ""
    }
}
