/*
 * Keeps a local SQLite log of failed unlock attempts in the ks_breakin_log table and wraps its
 * reads and writes in RxJava types. Each operation first calls ensureOpen, which opens and
 * prepares the database under a lock on helper, and then works on the shared database field.
 * Loading the recent list also prunes the table to its newest 15 rows and deletes photo files that
 * no kept row still names. Most operations catch their own errors and log them, so callers get
 * zero, an empty list or a normal completion instead.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.Closeable
import java.io.File

class BreakInStore(context: Context) : Closeable {
    /**
     * Null until ensureOpen runs, and reopened there whenever it is null or reports that it is not
     * open.
     */
    var database: SQLiteDatabase? = null
    val helper = BreakInOpenHelper(context)

    /**
     * Nothing opens until the Single is subscribed, and the other methods call blockingGet so the
     * open runs on their own thread. prepareDatabase runs once per fresh open, inside the lock, so
     * two threads cannot both open and prepare it.
     */
    fun ensureOpen(): Single<BreakInStore> = Single.fromCallable {
        synchronized(helper) {
            if (database == null || database?.isOpen == false) {
                database = helper.writableDatabase
                helper.prepareDatabase(database!!)
            }
        }
        this
    }

    override fun close() {
        synchronized(helper) {
            helper.close()
        }
    }

    @SuppressLint("CheckResult")
    fun countUnread(): Single<Int> {
        return Single.fromCallable {
            runCatching @Suppress("RedundantLambdaArrow") {
                ensureOpen().blockingGet()
                // Counts by loading the matching rows and reading the cursor size. A null database
                // gives 0, and any exception is logged and also gives 0.
                database?.rawQuery("SELECT * FROM ks_breakin_log WHERE read=0", null)
                    ?.use(Cursor::getCount) ?: 0
            }.onFailure {
                ErrorLogger.log(it, "Emarc")
            }.getOrDefault(0)
        }
    }

    fun recent(limit: Int): Observable<List<BreakinAttempt>> = Observable.fromCallable {
        loadRecent(limit)
    }

    @SuppressLint("CheckResult")
    fun loadRecent(limit: Int): List<BreakinAttempt> =
        runCatching {
            ensureOpen().blockingGet()
            // limit only bounds the returned list, and the pruning below uses a fixed 15. Example:
            // with ids 1 to 20 and limit 10, this returns ids 20 down to 11 and then removes rows
            // 1 to 5.
            val sql = "SELECT * FROM ks_breakin_log ORDER BY _id DESC LIMIT $limit"
            val attempts = mutableListOf<BreakinAttempt>()
            database?.rawQuery(sql, null)?.use { cursor ->
                cursor.count

                while (cursor.moveToNext()) {
                    val id = cursor.getLong(cursor.getColumnIndex("_id"))
                    val time = cursor.getLong(cursor.getColumnIndex("timestamp"))
                    val pin = cursor.getString(cursor.getColumnIndex("pin"))
                    val latitude = cursor.getLong(cursor.getColumnIndex("latitude"))
                    val longditude = cursor.getLong(cursor.getColumnIndex("longditude"))
                    val read = cursor.getInt(cursor.getColumnIndex("read")) != 0
                    val uri = cursor.getString(cursor.getColumnIndex("photo_uri"))

                    val attempt = BreakinAttempt(
                        id.toString(),
                        time,
                        latitude,
                        longditude,
                        read,
                        pin,
                        photoFileUri = uri
                    )
                    attempts.add(attempt)
                }

                //Grab the 'old photo paths'
                val oldPhotoPaths = mutableListOf<String>()
                // Selects the rows outside the newest 15 by _id. A null photo_uri is stored as an
                // empty string, so it is skipped when files are deleted.
                val oldQuery =
                    "SELECT * FROM ks_breakin_log WHERE _id NOT IN (SELECT _id FROM ks_breakin_log ORDER BY _id DESC LIMIT 15)"
                database?.rawQuery(oldQuery, null)?.use { oldCursor ->
                    while (oldCursor.moveToNext()) {
                        val uri = oldCursor.getString(oldCursor.getColumnIndex("photo_uri"))
                        oldPhotoPaths.add(uri ?: "")
                    }
                }

                //Delete old
                oldPhotoPaths.forEach {
                    // Several rows can share one photo path, so the file is deleted only if no row
                    // among the newest 15 still references it.
                    val query = "SELECT * FROM ks_breakin_log WHERE photo_uri=? AND _id IN " +
                        "(SELECT _id FROM ks_breakin_log ORDER BY _id DESC LIMIT 15)"
                    database?.rawQuery(query, arrayOf(it))?.use { qCursor ->
                        val count = qCursor.count
                        if (count < 1 && it.isNotEmpty()) {
                            File(it).delete()
                        }
                    }
                }

                //Actually delete them
                database?.execSQL(
                    "DELETE FROM ks_breakin_log WHERE " +
                    "_id NOT IN (SELECT _id FROM ks_breakin_log ORDER BY _id DESC LIMIT 15)"
                )
            }
            // If any query, file deletion or delete statement fails, this list is discarded and an
            // empty one is returned.
            attempts
        }.onFailure {
            ErrorLogger.log(it, "Unable to load breakins")
        }.getOrDefault(emptyList())

    @SuppressLint("CheckResult")
    fun markAllRead(): Completable {
        return Completable.fromCallable {
            // There is no runCatching here, so errors reach the subscriber as onError instead of
            // being logged.
            ensureOpen().blockingGet()
            val content = ContentValues().apply {
                put("read", 1)
            }
            database?.update("ks_breakin_log", content, null, null)
        }
    }

    @SuppressLint("CheckResult")
    fun clearAll(): Completable {
        return Completable.fromCallable {
            runCatching {
                ensureOpen().blockingGet()
                // Files are deleted first and the rows after, inside one runCatching. A failure is
                // logged, and the Completable still completes.
                database?.rawQuery("SELECT photo_uri FROM ks_breakin_log", null)?.use {
                    val oldPhotoPaths = mutableListOf<String>()
                    while (it.moveToNext()) {
                        val uri = it.getString(it.getColumnIndex("photo_uri"))
                        if (uri?.isNotEmpty() == true) {
                            oldPhotoPaths.add(uri)
                        }
                    }

                    //Now do the actual file deletion
                    oldPhotoPaths.filter(String::isNotEmpty).map(::File).filter(File::exists).forEach(File::delete)
                }

                database?.execSQL("DELETE FROM ks_breakin_log")
            }.onFailure {
                ErrorLogger.log(it, "Unable to clear breakins")
            }
        }
    }

    @SuppressLint("CheckResult")
    fun deleteAttempt(attempt: BreakinAttempt): Completable {
        return Completable.fromCallable {
            runCatching {
                ensureOpen().blockingGet()
                val result =
                    database?.delete("ks_breakin_log", "_id=?", arrayOf(attempt.id)) ?: 0
                val photoFile = attempt.photoFile
                if (result > 0 && photoFile != null) {
                    //Check if the file is used anymore...
                    val photoUri = attempt.photoFileUri ?: return@fromCallable Completable.complete()
                    // Because of GROUP BY, when no remaining row has this URI the query returns no
                    // rows instead of one row holding 0. A count of 0 therefore means the file is
                    // unused.
                    database?.rawQuery(
                        "SELECT COUNT(*) FROM ks_breakin_log WHERE photo_uri=? GROUP BY photo_uri",
                        arrayOf(photoUri)
                    )?.use {
                        if (it.count == 0) photoFile.delete()
                    }
                }
            }.onFailure {
                ErrorLogger.log(it, "Unable to delete breakin")
            }
        }
    }

    @SuppressLint("CheckResult")
    fun saveAttempt(
        timeCaptured: Long,
        attemptedPin: String,
        photoFilePath: String?
    ): Completable {
        return Completable.fromCallable {
            runCatching {
                ensureOpen().blockingGet()

                val content = ContentValues().apply {
                    put("timestamp", timeCaptured)
                    put("read", 0)
                    put("pin", attemptedPin)
                    put("latitude", 0L)
                    put("longditude", 0L)
                    put("photo_uri", photoFilePath)
                }
                // The location columns are always stored as 0, read stays 0 until markAllRead
                // runs, and photoFilePath may be null.
                database?.insert("ks_breakin_log", null, content)
            }.onFailure {
                ErrorLogger.log(it, "Unable to save breakin")
            }
        }
    }

}
