package com.quamerel.fei.common.helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.quamerel.fei.activities.BaseActivity

/**
 * Get versionName of the app, extracted from the package info.
 *
 * @return versionName of the app, extracted from the package info
 */
fun getVersionNumber(activity: Activity): String? {
    return activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
}

fun getVersionCode(activity: Activity): Int {
    return activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
}

/**
 * Package of the paid edition: the app whose store page the About and Donate pages open as "the
 * paid version of the app".
 */
private const val paidEditionPackageName = "com.quamerel.donatechan"

/**
 * True only when this app is the paid edition, told by the app's own package name.
 */
fun isPremiumApp(activity: Context): Boolean {
    return activity.packageName == paidEditionPackageName
}

val Context.isPremiumApp: Boolean
    @JvmName("isPremiumAppOf") get() = isPremiumApp(this)

/**
 * Open app on google play store page.
 *
 * @param packageName Package string of the app to open the store page for, ie. com.example.test
 */
fun openAppPageOnGooglePlayStore(activity: BaseActivity, packageName: String) {
    val uri = Uri.parse("market://details?id=$packageName")
    val googlePlayPage = Intent(Intent.ACTION_VIEW, uri).apply {
        // Opens the store page as a separate document task that is not kept in this app's back
        // stack.
        addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
            Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
    }
    try {
        activity.startActivity(googlePlayPage)
    } catch (e: ActivityNotFoundException) {
        showSnackBar(activity, "Something went wrong, can't open Google Play Store.")
    }
}
