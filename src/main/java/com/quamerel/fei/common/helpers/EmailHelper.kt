/*
 * Opens the user's mail app with a feedback message already filled in: recipient, subject, and a
 * body listing the app version, OS release and device model, followed by an empty Feedback section
 * for the user. If starting the activity throws, the error is logged and a snackbar is shown.
 */
package com.quamerel.fei.common.helpers

import android.content.Intent
import android.net.Uri
import android.os.Build
import com.quamerel.fei.activities.BaseActivity

fun sendFeedbackEmail(activity: BaseActivity) {
  val intent = Intent(Intent.ACTION_SENDTO)
  val addresses = arrayOf("feedback@app.example")
  // ACTION_SENDTO with a mailto: URI limits the handlers to email apps.
  intent.data = Uri.parse("mailto:")
  intent.putExtra(Intent.EXTRA_EMAIL, addresses)
  intent.putExtra(Intent.EXTRA_SUBJECT, "Read Chan Feedback")
  intent.putExtra(Intent.EXTRA_TEXT, genFeedbackText(activity))

  try {
    activity.startActivity(intent)
  } catch (e: Exception) {
    e.printStackTrace()
    showSnackBar(activity, "Failed to open email app")
  }
}

private fun genFeedbackText(activity: BaseActivity): String {
  return "Read Chan Version: ${getVersionNumber(activity)} (${getVersionCode(activity)})" +
    "\nOS: ${Build.VERSION.RELEASE}" +
    "\n${Build.MODEL}" +
    "\n\nFeedback:\n"
}
