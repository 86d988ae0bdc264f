package com.quamerel.fei.common.helpers

import com.quamerel.fei.activities.BaseActivity
import java.io.BufferedReader
import java.io.InputStreamReader
import org.json.JSONObject

/**
 * Get a list of license file names found in the licenses assets directory.
 *
 * @return List of license file names
 */
fun getLicenseFiles(activity: BaseActivity): List<String> {
    return activity.assets.list("licenses")
        ?.filterNotNull()
        ?.map {
            // Names lose the ".license" suffix for display; names without it pass through
            // unchanged.
            it.removeSuffix(".license")
        }
        ?.sortedBy { it.lowercase() }
        ?: listOf()
}

/**
 * Get the license for a given library from the licenses assets directory as a string.
 *
 * @param license Name of the library whose license is desired, as getLicenseFiles gives it.
 * @return String license value or null on failure.
 */
fun getLicense(activity: BaseActivity, license: String): String? {
    // getLicenseFiles drops the ".license" suffix, so it is put back; a name that never had it is
    // read as it is.
    return getStringAsset(activity, "licenses/$license.license") ?: getStringAsset(activity, "licenses/$license")
}

/**
 * Get the change log from assets as a string.
 *
 * @return String change log value or null on failure.
 */
fun getChangeLog(activity: BaseActivity): String? {
    return getStringAsset(activity, "changelog/change_log.html")
}

/**
 * Get developer notes from assets as a string.
 *
 * @return String developer notes value or null on failure.
 */
fun getDeveloperNotes(activity: BaseActivity): String? {
    return getStringAsset(activity, "notes/notes.html")
}

/**
 * Get json asset.
 *
 * @param filepath Relative path to the file to get
 * @return JSONObject or null
 */
fun getJsonAsset(activity: BaseActivity, filepath: String): JSONObject? {
    return try {
        getStringAsset(activity, filepath)?.let { JSONObject(it) }
    } catch (e: Exception) {
        null
    }
}

/**
 * Get string asset.
 *
 * @param filepath Relative path to the file to get
 * @return String or null
 */
fun getStringAsset(activity: BaseActivity, filepath: String): String? {
    return try {
        val stream = activity.assets.open(filepath)
        val reader = BufferedReader(InputStreamReader(stream))

        val stringBuffer = StringBuilder()
        // Closing the reader closes the asset stream too, whether or not reading fails.
        reader.use {
            var line: String? = reader.readLine()
            // Lines are rejoined with "\n" only between them, so "a\r\nb\n" becomes "a\nb", with
            // no trailing newline.
            while (line != null) {
                stringBuffer.append(line)
                line = reader.readLine()
                if (line != null) {
                    stringBuffer.append("\n")
                }
            }
        }

        stringBuffer.toString()
    } catch (e: Exception) {
        null
    }
}
