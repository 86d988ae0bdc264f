package com.quamerel.fei.common.helpers

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.quamerel.fei.activities.BaseActivity

/**
 * Puts text on the clipboard. successMessage is shown followed by the copied text (callers pass a
 * prefix such as "Copied color code: "); failureMessage is shown as it is.
 */
fun copyToClipBoard(activity: BaseActivity, text: String, successMessage: String, failureMessage: String) {
    try {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
        showSnackBar(activity, successMessage + text)
    } catch (e: Exception) {
        showSnackBar(activity, failureMessage)
    }
}
