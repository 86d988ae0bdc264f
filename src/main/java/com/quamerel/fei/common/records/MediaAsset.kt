package com.quamerel.fei.common.records

import android.net.Uri
import com.quamerel.fei.activities.BaseActivity
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * A media file the app shows: a saved file (file under scoped storage, oldFile otherwise) or the
 * remote file of a card. assetPath is the saved path, e.g. "Download/fei/g/123.png", so an asset
 * built from a MediaFile equals the one built from File(assetPath); a card's asset has none.
 */
class MediaAsset(
    val assetPath: String?,
    val relativePath: String?,
    val filename: String?,
    val extension: String?,
    val time: Long?,
    val file: MediaFile?,
    val oldFile: File?,
    val card: Card?,
    val uri: Uri?,
) {
    val fullFilename: String?
        get() = filename?.let { name -> extension?.let { "$name.$it" } ?: name }

    /**
     * Null for a card's asset, whose file has to be fetched first.
     */
    fun getInputStream(activity: BaseActivity): InputStream? = when {
        file != null -> activity.contentResolver.openInputStream(file.uri)
        oldFile != null -> FileInputStream(oldFile)
        else -> null
    }

    // Saved assets are kept in hash sets and looked up with freshly built instances.
    override fun equals(other: Any?) =
        other is MediaAsset && assetPath == other.assetPath && (assetPath != null || card == other.card)

    override fun hashCode() = assetPath?.hashCode() ?: card.hashCode()
}

class MediaAssetBuilder private constructor(private val asset: MediaAsset) {

    constructor(file: MediaFile) : this(
        MediaAsset(
            assetPath = File("${file.relativePath ?: ""}${file.title}.${file.extension}").path,
            relativePath = file.relativePath,
            filename = file.title,
            extension = file.extension,
            time = file.time,
            file = file,
            oldFile = null,
            card = null,
            uri = file.uri,
        )
    )

    constructor(file: File) : this(
        MediaAsset(
            assetPath = file.path,
            relativePath = file.parent?.let { "$it/" },
            filename = file.nameWithoutExtension,
            extension = file.extension.ifEmpty { null },
            time = file.lastModified(),
            file = null,
            oldFile = file,
            card = null,
            uri = Uri.fromFile(file),
        )
    )

    constructor(card: Card) : this(
        MediaAsset(
            assetPath = null,
            relativePath = null,
            filename = card.imageFilename,
            extension = card.imageExtension,
            time = card.time?.let { it * 1000L },
            file = null,
            oldFile = null,
            card = card,
            uri = null,
        )
    )

    fun build() = asset
}
