package com.quamerel.fei.common.helpers

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.quamerel.fei.activities.BaseActivity

fun showSnackBar(activity: BaseActivity, text: String) {
    activity.showSnackBar(text)
}

/**
 * Snackbar with one action: tapping forText runs callback.
 */
fun showSnackBar(activity: BaseActivity, text: String, forText: String, callback: () -> Unit) {
    activity.showSnackBar(text, forText = forText, callback = callback)
}

/**
 * Shows text at the bottom of the activity's content. duration is a Snackbar length constant or a
 * time in milliseconds. The action appears only when both forText and callback are given.
 */
fun BaseActivity.showSnackBar(
    text: String,
    duration: Int = Snackbar.LENGTH_LONG,
    forText: String? = null,
    callback: (() -> Unit)? = null
) {
    val snackBar = Snackbar.make(findViewById<View>(android.R.id.content), text, duration)
    safeLet(forText, callback) { actionText, action ->
        snackBar.setAction(actionText) { action() }
    }
    snackBar.show()
}
