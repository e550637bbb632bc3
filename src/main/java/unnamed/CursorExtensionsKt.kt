/*
 * Extension helpers that read Cursor columns by name, throwing through getColumnIndexOrThrow when
 * a column is missing, and map rows into values. mapFirst and mapAll always close the cursor in a
 * finally block, so the cursor cannot be reused afterwards.
 */
package unnamed

import android.database.Cursor

fun Cursor.getString(columnName: String): String? =
    getString(getColumnIndexOrThrow(columnName))

fun Cursor.getInt(columnName: String): Int =
    getInt(getColumnIndexOrThrow(columnName))

fun Cursor.getBlob(columnData: String): ByteArray? =
    getBlob(getColumnIndexOrThrow(columnData))

fun Cursor.getLong(columnName: String): Long =
    getLong(getColumnIndexOrThrow(columnName))

inline fun <T> Cursor.mapFirst(mapper: (Cursor) -> T): T? {
    return try {
        if (moveToFirst()) mapper(this) else null
    } finally {
        closeQuietly()
    }
}

inline fun <T> Cursor.mapAll(mapper: (Cursor) -> T): List<T> {
    val results = ArrayList<T>(count)

    try {
        // moveToNext advances from the current position, so a cursor already moved past some rows
        // skips them here.
        while (moveToNext()) {
            results.add(mapper(this))
        }
    } finally {
        closeQuietly()
    }

    return results
}

fun Cursor.isValid(): Boolean = !isClosed && !isAfterLast && !isBeforeFirst

fun Cursor?.closeQuietly() {
    try {
        this?.close()
    } catch (e: Exception) {
        // Close failures are logged, not rethrown, so they never replace an exception from the
        // mapper.
        if (Logger2.level() > 0) Logger2.error(e, "Exception closing a cursor")
    }
}
