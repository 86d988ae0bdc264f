/*
 * Holds the fields of one post being written for a given board and thread, including an optional
 * attached file.
 */
package com.quamerel.fei.ui.pages

import java.io.File

data class DraftPost(
    val boardId: String,
    val threadId: String,
    var isSpoiler: Boolean = false,
    var flag: String = "",
    var username: String? = null,
    var options: String? = null,
    var subject: String? = null,
    var comment: String? = null,
    var attachment: File? = null,
    var attachmentName: String? = null
)
