package unnamed

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.galtetor.app.App
import java.util.UUID

/**
 * A manifest's sync log: the local events not yet acknowledged by the server, in the order they
 * were made, and the last server version the manifest was synced to.
 */
class EventRepository(dbName: String) : SQLiteOpenHelper(App.instance, dbName, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE events (sequence_number INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT NOT NULL, " +
                "type INTEGER NOT NULL, timestamp INTEGER, changeset TEXT, item_id TEXT, " +
                "item_type INTEGER NOT NULL DEFAULT -1, data BLOB)"
        )
        db.execSQL("CREATE TABLE server_version (id INTEGER PRIMARY KEY, version INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun allEvents(): List<SyncEvent> =
        readableDatabase.query("events", null, null, null, null, null, "sequence_number").use { cursor ->
            generateSequence { if (cursor.moveToNext()) SyncEvent.FROM_CURSOR(cursor) else null }.toList()
        }

    fun pendingEventCount(): Long = DatabaseUtils.queryNumEntries(readableDatabase, "events")

    fun lastServerVersion(): Long =
        DatabaseUtils.longForQuery(readableDatabase, "SELECT COALESCE(MAX(version), 0) FROM server_version", null)

    fun updateServerVersion(version: Long) {
        val values = ContentValues().apply {
            put("id", 1)
            put("version", version)
        }
        writableDatabase.insertWithOnConflict("server_version", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** The server has the events up to this sequence number, so they leave the log. */
    fun markSyncedThrough(sequenceNumber: Long) {
        writableDatabase.delete("events", "sequence_number <= ?", arrayOf(sequenceNumber.toString()))
    }

    /** Runs the block in one database transaction, committed only if it returns normally. */
    fun transaction(block: (EventRepository) -> Unit) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            block(this)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** A changeset event heads the events of one change; its changeset column holds the reason code. */
    fun insertChangeSetEvent(changeSetId: UUID, reasonCode: Int, timeKeeper: TimeKeeper) {
        insert(
            SyncEvent.Builder().setType(EventType.CHANGESET).setUuid(changeSetId)
                .setTimestampFromClock(timeKeeper).setChangeset(reasonCode.toString())
        )
    }

    fun insertAddEvent(changeSetId: UUID, record: FieldRecord, timeKeeper: TimeKeeper, converter: RecordCodec) {
        insert(recordEvent(EventType.ADD, changeSetId, record, timeKeeper).setData(converter.encodeRecord(record.getValues(true))))
    }

    fun insertUpdateEvent(changeSetId: UUID, record: FieldRecord, values: Map<Long, Any?>, timeKeeper: TimeKeeper, converter: RecordCodec) {
        insert(recordEvent(EventType.UPDATE, changeSetId, record, timeKeeper).setData(converter.encodeRecord(values)))
    }

    fun insertDeleteEvent(changeSetId: UUID, record: FieldRecord, timeKeeper: TimeKeeper) {
        insert(recordEvent(EventType.DELETE, changeSetId, record, timeKeeper))
    }

    /** The record became local only: the server drops it, the device keeps it. */
    fun insertLocalEvent(changeSetId: UUID, record: FieldRecord, timeKeeper: TimeKeeper) {
        insert(recordEvent(EventType.LOCAL, changeSetId, record, timeKeeper))
    }

    private fun recordEvent(type: EventType, changeSetId: UUID, record: FieldRecord, timeKeeper: TimeKeeper) =
        SyncEvent.Builder().setType(type).setNewUuidAndTimestamp(timeKeeper)
            .setChangeset(changeSetId.toString()).setItemId(record.id).setItemType(record.type)

    private fun insert(event: SyncEvent.Builder) {
        writableDatabase.insertOrThrow("events", null, event.values)
    }
}
