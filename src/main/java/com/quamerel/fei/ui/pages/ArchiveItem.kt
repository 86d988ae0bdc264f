/*
 * Holds a thread id plus a title and a comment, both nullable.
 */
package com.quamerel.fei.ui.pages

data class ArchiveItem(val threadId: String, val title: String?, val comment: String?)
