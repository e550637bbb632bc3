package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The legacy break-in log: one row per failed unlock, with its time, entered PIN and photo. */
class BreakInOpenHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        prepareDatabase(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        prepareDatabase(db)
    }

    /** Creates the log table when it is not there yet. */
    fun prepareDatabase(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS ks_breakin_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, " +
                "read INTEGER, pin TEXT, latitude INTEGER, longditude INTEGER, photo_uri TEXT)")
    }

    companion object {
        const val DATABASE_NAME = "breakin.db"
        const val DATABASE_VERSION = 1
    }
}
