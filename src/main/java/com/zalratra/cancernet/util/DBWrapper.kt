/*
 * Holds one writable SQLiteDatabase opened through DBOpenHelper and offers insert, update, delete
 * and query calls on it. open() must run first: until then db is null, and every call returns -1
 * or an empty list without touching the database. Each call catches and logs its own exceptions,
 * so callers see a failure only as -1 or an empty result.
 */
package com.zalratra.cancernet.util

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import timber.log.Timber

/**
 * Wrapper around [DBOpenHelper] giving access to the writable database
 * and simple query helpers.
 * @param ctx
 * The context used to create the [DBOpenHelper].
 */
class DBWrapper(ctx: Context) {

    private val dbOpenHelper: DBOpenHelper = DBOpenHelper(ctx)

    var db: SQLiteDatabase? = null
        private set

    /**
     * getWritableDatabase runs DBOpenHelper's onCreate or onUpgrade when the file is new or its
     * stored version is older than SCHEMA_VERSION.
     */
    fun open() {
        this.db = this.dbOpenHelper.getWritableDatabase()
    }

    fun close() {
        this.dbOpenHelper.close()
    }

    /**
     * Runs one statement with bound params and returns last_insert_rowid(), which SQLite keeps per
     * connection; after a statement that inserts nothing, the value comes from an earlier insert,
     * or is 0. Returns -1 when the database is not open or the statement fails.
     */
    fun updateDataAndReturnKey(query: String, vararg params: String): Int {
        db ?: return -1
        var key = -1
        try {
            // Multiple queries not supported to avoid advanced injection
            if (query.contains(";")) {
                // Only the query text is checked, because params are bound values; a ';' inside a
                // quoted literal is also rejected.
                throw IllegalArgumentException("This request may contain multiple concatenated SQL queries. Review the calling code and decouple into multiple queries if necessary.")
            }
            db!!.execSQL(query, params)

            val cursor = db!!.rawQuery("SELECT last_insert_rowid() ", null)
            cursor.moveToFirst()
            key = cursor.getInt(0)
            cursor.close()
        } catch (e: Exception) {
            Timber.e("Failed to execute database query: " + e.message)
            e.printStackTrace()
        }
        return key
    }

    /**
     * Returns the row count from updateWithOnConflict, or -1 when the database is not open or the
     * update fails; 0 means no row matched.
     */
    fun executeUpdate(tableName: String?, values: ContentValues?, whereClause: String?, whereArgs: Array<String>?, conflictAlgorithm: Int): Int {
        val db = db ?: return -1
        var result = -1
        try {
            result = db.updateWithOnConflict(tableName, values, whereClause, whereArgs, conflictAlgorithm)
        } catch (e: Exception) {
            Timber.e("Failed to execute database update: " + e.message)
        }
        return result
    }

    /**
     * Returns the new row id, or -1 when the database is not open, an exception occurs, or
     * insertWithOnConflict itself reports failure.
     */
    fun executeInsert(tableName: String?, values: ContentValues?, conflictAlgorithm: Int): Long {
        val db = db ?: return -1
        var result: Long = -1
        try {
            result = db.insertWithOnConflict(tableName, null, values, conflictAlgorithm)
        } catch (e: Exception) {
            Timber.e("Failed to execute database insert: " + e.message)
        }
        return result
    }

    fun executeDelete(tableName: String?, whereClause: String?, whereArgs: Array<String>?): Int {
        val db = db ?: return -1
        var result = -1
        try {
            result = db.delete(tableName, whereClause, whereArgs)
        } catch (e: Exception) {
            Timber.e("Failed to execute database delete: " + e.message)
        }
        return result
    }

    /**
     * Runs a raw query and returns each row as an array of column values.
     */
    fun getQueryResults(query: String): ArrayList<Array<String?>> {
        return getQueryResults(query, null)
    }

    /**
     * On an empty result, moveToFirst fails and isAfterLast is true, so the loop is skipped and an
     * empty list is returned; use closes the cursor.
     */
    fun getQueryResults(query: String, params: Array<String>?): ArrayList<Array<String?>> {
        var output: ArrayList<Array<String?>> = ArrayList()
        db ?: return output
        try {
            output = ArrayList()
            db!!.rawQuery(query, params).use { cr ->
                cr.moveToFirst()
                while (!cr.isAfterLast) {
                    val row = arrayOfNulls<String>(cr.columnCount)
                    for (i in row.indices) {
                        // getString gives null for SQL NULL and the text form of a number, e.g. 5
                        // becomes "5".
                        row[i] = cr.getString(i)
                    }
                    output.add(row)
                    cr.moveToNext()
                }
            }
        } catch (e: Exception) {
            Timber.e("Failed to execute database query: " + e.message)
        }
        return output
    }
}
