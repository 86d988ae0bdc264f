/*
 * Backs every record store through one table per database. Reads all go through readRows, which
 * copies the matching rows out as key and JSON pairs; parse and fromEntityId then drop any row
 * they cannot turn back into a record or urn. Writes all go through write, which replaces any row
 * that has the same key. addAllRecords and the list form of deleteAllRecords run inside
 * inTransaction, so each batch succeeds or fails whole. The constructor is private, so a store is
 * built only through initRecordDataStore.
 */
package com.quamerel.fei.common.data.core

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.squareup.moshi.JsonAdapter

/**
 * Keeps records as JSON text keyed by the toString() of their urn, in an SQLite database of its
 * own (one table per database name), so they survive a restart. A row that no longer parses, or
 * whose key fromEntityId rejects, is left out of every read.
 */
class RecordDataStore<K : Any, V : Any> private constructor(
    private val helper: SQLiteOpenHelper,
    private val fromEntityId: (String) -> K?,
    private val recordAdapter: JsonAdapter<V>,
) {
    /**
     * SQLiteOpenHelper opens and caches the database on the first call and runs onCreate then, so
     * later reads cost little.
     */
    private val database: SQLiteDatabase get() = helper.writableDatabase

    /**
     * Counts every row, including rows the reads skip, so it can be larger than allPairs.size.
     */
    val recordsCount: Int
        get() = DatabaseUtils.queryNumEntries(database, TABLE).toInt()

    /**
     * A pair is kept only when both the key and the JSON parse: of three rows where one holds bad
     * JSON, two pairs come back.
     */
    val allPairs: List<Pair<K, V>>
        get() = readRows(null, null).mapNotNull { (id, json) ->
            fromEntityId(id)?.let { urn -> parse(json)?.let { urn to it } }
        }

    /**
     * Checks only the keys, so a urn whose record no longer parses is still listed here, unlike in
     * allPairs.
     */
    fun getAllUrns(): List<K> = readRows(null, null).mapNotNull { fromEntityId(it.first) }

    /**
     * The id is the primary key, so at most one row matches; the result is null when it is absent
     * or does not parse.
     */
    fun getRecord(urn: K): V? =
        readRows("$COLUMN_ID = ?", arrayOf(urn.toString())).firstOrNull()?.let { parse(it.second) }

    /**
     * Does not read the JSON, so this can be true while getRecord returns null for the same urn.
     */
    fun hasRecord(urn: K): Boolean =
        DatabaseUtils.queryNumEntries(database, TABLE, "$COLUMN_ID = ?", arrayOf(urn.toString())) > 0

    /**
     * Runs outside a transaction and overwrites any record already stored under the same urn.
     */
    fun addRecord(urn: K, record: V) {
        write(database, urn, record)
    }

    /**
     * If any write throws, the whole batch is rolled back.
     */
    fun addAllRecords(records: List<Pair<K, V>>) {
        inTransaction { db -> records.forEach { (urn, record) -> write(db, urn, record) } }
    }

    fun deleteRecord(urn: K) {
        database.delete(TABLE, "$COLUMN_ID = ?", arrayOf(urn.toString()))
    }

    fun deleteAllRecords() {
        database.delete(TABLE, null, null)
    }

    fun deleteAllRecords(urns: List<K>) {
        inTransaction { db -> urns.forEach { db.delete(TABLE, "$COLUMN_ID = ?", arrayOf(it.toString())) } }
    }

    /**
     * With CONFLICT_REPLACE, a row that has the same id is removed before the new one goes in.
     */
    private fun write(db: SQLiteDatabase, urn: K, record: V) {
        val values = ContentValues().apply {
            put(COLUMN_ID, urn.toString())
            put(COLUMN_RECORD, recordAdapter.toJson(record))
        }
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * The key is bound through "?" arguments rather than written into the SQL, and the rows are
     * copied before use closes the cursor.
     */
    private fun readRows(selection: String?, selectionArgs: Array<String>?): List<Pair<String, String>> =
        database.query(TABLE, arrayOf(COLUMN_ID, COLUMN_RECORD), selection, selectionArgs, null, null, null)
            .use { cursor ->
                val rows = ArrayList<Pair<String, String>>(cursor.count)
                while (cursor.moveToNext()) {
                    rows.add(cursor.getString(0) to cursor.getString(1))
                }
                rows
            }

    /**
     * Any exception becomes null, so one damaged row drops out of a read instead of failing the
     * whole read.
     */
    private fun parse(json: String): V? = try {
        recordAdapter.fromJson(json)
    } catch (e: Exception) {
        null
    }

    private fun inTransaction(block: (SQLiteDatabase) -> Unit) {
        val db = database
        // setTransactionSuccessful runs only after block returns, so if block throws,
        // endTransaction rolls back and the exception propagates.
        db.beginTransaction()
        try {
            block(db)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * The schema version is fixed at 1, so onUpgrade never runs.
     */
    private class Helper(context: Context, databaseName: String) :
        SQLiteOpenHelper(context, databaseName, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE $TABLE ($COLUMN_ID TEXT PRIMARY KEY NOT NULL, $COLUMN_RECORD TEXT NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    companion object {
        private const val TABLE = "records"
        private const val COLUMN_ID = "id"
        private const val COLUMN_RECORD = "record"

        /**
         * fromEntityId turns a stored key back into its urn. The database opens on first use, so
         * this is cheap; stores build it on the IO dispatcher anyway.
         */
        fun <K : Any, V : Any> initRecordDataStore(
            context: Context,
            databaseName: String,
            fromEntityId: (String) -> K?,
            recordAdapter: JsonAdapter<V>,
        ): RecordDataStore<K, V> =
            RecordDataStore(Helper(context.applicationContext ?: context, databaseName), fromEntityId, recordAdapter)
    }
}
