package com.quamerel.fei.common.services

import com.squareup.moshi.JsonClass

/**
 * The start-up dialog. It shows once per id, or at every start when isPersistent; the button
 * needs both its text and its URL (a value starting with "com." names an app in the store).
 */
@JsonClass(generateAdapter = true)
class RemoteMessage(
    val id: Long,
    val isPersistent: Boolean?,
    val title: String,
    val message: String,
    val ctaButtonText: String?,
    val ctaButtonURL: String?,
)
