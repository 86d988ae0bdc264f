@file:JvmName("DraftPostKt")

package com.quamerel.fei.ui.pages

/**
 * Drafts parked by the compose page, keyed "board-thread" (for example "g-123"). They live as long
 * as the app process, like the compose page's own draft fields.
 */
val drafts: MutableMap<String, DraftPost> = mutableMapOf()
