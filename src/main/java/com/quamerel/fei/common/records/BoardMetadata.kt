package com.quamerel.fei.common.records

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fourchan.FourChanApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * What posting to a board needs to know. supportedFlags maps each flag code to its name.
 */
class BoardMetadata(
    val boardName: String?,
    val maxCommentChars: Int?,
    val isSubjectRequired: Boolean?,
    val supportedFlags: Map<String, String>?,
)

/**
 * By board id; empty until initBoardMetadata has read the board list.
 */
@Volatile
private var boardMetadata: Map<String, BoardMetadata> = emptyMap()

val allBoardIds: List<String> get() = boardMetadata.keys.toList()

fun getBoardMetadata(boardId: String): BoardMetadata? = boardMetadata[boardId]

/**
 * Reads the board list at start. It may go to the network, so it runs on the IO dispatcher; without
 * an answer the metadata of the last good read is kept.
 */
suspend fun initBoardMetadata(activity: BaseActivity) {
    withContext(Dispatchers.IO) {
        FourChanApp.loadBoardMetadata(activity)?.let { boardMetadata = it }
    }
}
