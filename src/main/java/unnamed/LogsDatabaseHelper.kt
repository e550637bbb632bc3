package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class LogsDatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE logs (_id INTEGER PRIMARY KEY,event_name TEXT,props TEXT)")
    }

    // The default implementation throws, so a downgrade recreates the table instead
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onUpgrade(db, oldVersion, newVersion)
    }

    /**
     * Any version change drops the logs table and recreates it empty, so stored rows are lost
     * rather than migrated.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS logs")
        onCreate(db)
    }

    companion object {
        const val DATABASE_NAME = "Logs.db"
        /**
         * Raising this runs onUpgrade on existing installs, which wipes all logged rows.
         */
        const val DATABASE_VERSION = 1
    }
}
