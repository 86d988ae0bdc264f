/*
 * Shares images, text and an app link through the system chooser, and saves text to external
 * storage. Card and asset images are copied into a subdirectory of the app cache under their file
 * name, then handed to shareMedia, which wraps the file in a FileProvider URI with read permission
 * granted. Failures while copying show a snackbar instead of sharing.
 */
package com.quamerel.fei.common.images

import android.content.Intent
import android.os.Environment

import androidx.core.content.FileProvider

import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.MediaAsset
import com.quamerel.fei.common.records.MediaAssetBuilder

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

fun shareImage(activity: BaseActivity, card: Card) {
  safeLet (card.imageFilename, card.imageExtension) { fileName, fileExtension ->
    val name = "$fileName.$fileExtension"
    // The shared name joins the card's image filename and extension, so "sunset" and "jpg" give
    // "sunset.jpg"; when fetchFile passes a null file nothing is shared.
    fetchFile(activity, MediaAssetBuilder(card).build()) { rawFile ->
      rawFile?.let {
        val media = MediaAssetBuilder(it).build()
        shareImage(activity, media, name)
      }
    }
  }
}

fun shareImage(activity: BaseActivity, asset: MediaAsset) {
  val name = asset.fullFilename
  // Does nothing when the asset has no full filename.
  name?.let { shareImage(activity, asset, it) }
}

/**
 * Any exception from copying or from shareMedia is caught and reported with a snackbar.
 */
private fun shareImage(activity: BaseActivity, asset: MediaAsset, name: String) {
  val dir = File(activity.cacheDir, activity.resources.getString(R.string.file_dir_shared))
  val file = File(dir, name)

  // File.delete removes a directory only if it is empty, and the next line creates it when
  // missing, so the directory exists before writing.
  if (dir.exists()) dir.delete()
  if (!dir.exists()) dir.mkdir()

  // Registers the copy for deletion when the virtual machine exits.
  file.deleteOnExit()
  try {
    FileOutputStream(file).use { stream ->
      val input = asset.getInputStream(activity)

      // A null input stream leaves the file empty, and it is still shared.
      input?.use {
        stream.write(it.readBytes())
      }
    }

    shareMedia(activity, file)
  } catch (e: Exception) {
    showSnackBar(activity, "Unable to share file")
  }
}

fun shareMedia(activity: BaseActivity, file: File) {
  val authority = activity.getString(R.string.app_package_name)
  // The authority comes from a string resource and must match a declared FileProvider, or
  // getUriForFile throws.
  val uri = FileProvider.getUriForFile(activity, authority, file)

  val shareIntent = Intent()
  shareIntent.action = Intent.ACTION_SEND
  // Lets the receiving app read the content URI.
  shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
  shareIntent.setDataAndType(uri, activity.contentResolver.getType(uri))
  shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
  activity.startActivity(
          Intent.createChooser(
                  shareIntent,
                  activity.resources.getString(R.string.activity_share_choose_an_app)
          )
  )
}

fun shareAppLink(activity: BaseActivity) {
  val shareIntent = Intent()
  shareIntent.action = Intent.ACTION_SEND
  shareIntent.type = "text/plain"
  shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing App Link")
  shareIntent.putExtra(
          Intent.EXTRA_TEXT,
          "https://play.google.com/store/apps/details?id=${activity.packageName}"
  )

  activity.startActivity(
          Intent.createChooser(
                  shareIntent,
                  activity.resources.getString(R.string.activity_share_app)
          )
  )
}

// shares the given text through the app chooser
fun shareText(activity: BaseActivity, text: String, title: String = "Export Color Theme") {
  val shareIntent = Intent()
  shareIntent.run {
    action = Intent.ACTION_SEND
    putExtra(Intent.EXTRA_TEXT, text)
    type = "text/plain"
  }
  activity.startActivity(Intent.createChooser(shareIntent, title))
}

fun writeToFile(activity: BaseActivity, data: String, name: String) {
  try {
    // write to an external file
    val directoryPath: String = Environment
            .getExternalStorageDirectory().path + "/color_themes"
    val dir = File(directoryPath)
    if (!dir.exists())
      dir.mkdirs()
    val file = File(dir, "$name.txt")
    // Overwrites any file of the same name; only IOException is caught, so other failures reach
    // the caller.
    FileOutputStream(file).use { it.write(data.toByteArray()) }
    showSnackBar(activity, "Color theme saved to ${file.path}")
  } catch (e: IOException) {
    e.printStackTrace()
    showSnackBar(activity, "Failed to save color theme")
  }
}
