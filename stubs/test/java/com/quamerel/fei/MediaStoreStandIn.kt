package com.quamerel.fei

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.MediaStore.MediaColumns
import java.io.File
import java.io.FileNotFoundException
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowContentResolver

/**
 * Stand-in for the phone's media provider (authority "media") as far as the Download collection
 * goes, which the app writes to under scoped storage. Robolectric's own FakeMediaProvider gives
 * rows back but leaves owner_package_name empty, refuses videos outside DCIM/Movies/Pictures and
 * keeps the file of a deleted row. The platform's provider records the inserting app as owner
 * (the gallery selects by it), takes any type under Download/, names a clashing file "name (1)"
 * and deletes the file with its row; this one does the same, on the host's external storage.
 */
class MediaStoreStandIn : ContentProvider() {

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, " +
                "title TEXT, mime_type TEXT, relative_path TEXT, owner_package_name TEXT, " +
                "date_added INTEGER, date_modified INTEGER, _size INTEGER, width INTEGER, height INTEGER)"
        )
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val row = ContentValues(values ?: ContentValues())
        val relativePath = row.getAsString(MediaColumns.RELATIVE_PATH) ?: "${Environment.DIRECTORY_DOWNLOADS}/"
        val name = freeName(relativePath, row.getAsString(MediaColumns.DISPLAY_NAME) ?: "download")
        row.put(MediaColumns.RELATIVE_PATH, relativePath)
        row.put(MediaColumns.DISPLAY_NAME, name)
        row.put(MediaColumns.TITLE, name.substringBeforeLast('.'))
        // The app is the only caller on this host.
        row.put(MediaColumns.OWNER_PACKAGE_NAME, context!!.packageName)
        row.put(MediaColumns.DATA, File(Environment.getExternalStorageDirectory(), relativePath + name).path)
        row.put(MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        val id = db.insert("files", null, row)
        return if (id > 0) ContentUris.withAppendedId(uri, id) else null
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor {
        val id = rowId(uri) ?: return db.query("files", projection, selection, selectionArgs, null, null, sortOrder)
        val where = if (selection == null) "_id=?" else "_id=? AND ($selection)"
        return db.query("files", projection, where, arrayOf(id.toString()) + selectionArgs.orEmpty(), null, null, sortOrder)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val rows = query(uri, arrayOf("_id", MediaColumns.DATA), selection, selectionArgs, null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getLong(0) to cursor.getString(1) else null }.toList()
        }
        rows.forEach { (id, path) ->
            File(path).delete()
            db.delete("files", "_id=?", arrayOf(id.toString()))
        }
        return rows.size
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val id = rowId(uri) ?: return 0
        return db.update("files", values, "_id=?", arrayOf(id.toString()))
    }

    override fun getType(uri: Uri): String? = if (rowId(uri) == null) {
        MediaStore.Downloads.CONTENT_TYPE
    } else {
        query(uri, arrayOf(MediaColumns.MIME_TYPE), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val path = query(uri, arrayOf(MediaColumns.DATA), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }
            ?: throw FileNotFoundException("No row for $uri")
        val file = File(path)
        if (mode.contains('w')) {
            file.parentFile?.mkdirs()
        } else if (!file.exists()) {
            throw FileNotFoundException(path)
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    private fun rowId(uri: Uri): Long? = uri.lastPathSegment?.toLongOrNull()

    private fun freeName(relativePath: String, displayName: String): String {
        val base = displayName.substringBeforeLast('.')
        val extension = displayName.substringAfterLast('.', "").let { if (it.isEmpty()) "" else ".$it" }
        return generateSequence(0) { it + 1 }
            .map { if (it == 0) displayName else "$base ($it)$extension" }
            .first { name ->
                db.query("files", arrayOf("_id"), "relative_path=? AND _display_name=?", arrayOf(relativePath, name), null, null, null)
                    .use { it.count == 0 }
            }
    }

    companion object {
        /** Puts the stand-in in place of Robolectric's provider, once per test. */
        fun install() {
            if (ShadowContentResolver.getProvider(MediaStore.Downloads.EXTERNAL_CONTENT_URI) !is MediaStoreStandIn) {
                Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
            }
        }
    }
}
