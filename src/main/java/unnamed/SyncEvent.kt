/*
 * Record of one sync event row. A Builder puts column values into ContentValues for writing, and
 * FROM_CURSOR maps a queried row back into the record. The Builder stores only the columns whose
 * setters are called and never sets sequence_number. The type is written as its numeric code and
 * read back through EventType.of. The uuid is written as a string and parsed back.
 */
package unnamed

import android.content.ContentValues
import android.database.Cursor
import java.util.UUID

data class SyncEvent(
    val sequenceNumber: Long,
    val type: EventType,
    /** Defined as seconds since the Epoch (January 1, 1970) */
    val timestamp: Long?,
    val changeset: String?,
    val itemId: String?,
    val itemType: Int,
    val data: ByteArray?,
    val uuid: UUID,
    val fields: Map<Long, Any?>?
) {
    class Builder {
        /**
         * Public so callers can hand the gathered values to an insert or update after chaining
         * setters.
         */
        val values = ContentValues()

        fun setChangeset(changeset: String): Builder {
            values.put("changeset", changeset)
            return this
        }

        fun setData(data: ByteArray): Builder {
            values.put("data", data)
            return this
        }

        fun setItemId(itemId: String): Builder {
            values.put("item_id", itemId)
            return this
        }

        fun setItemType(itemType: Int): Builder {
            values.put("item_type", itemType)
            return this
        }

        fun setTimestamp(seconds: Long): Builder {
            values.put("timestamp", seconds)
            return this
        }

        fun setTimestampFromClock(timeKeeper: TimeKeeper): Builder {
            // Milliseconds are truncated to seconds to match the timestamp column, so 12345678 ms
            // becomes 12345.
            return setTimestamp(timeKeeper.currentTimeMillis() / 1000)
        }

        fun setType(type: EventType): Builder {
            values.put("type", type.code)
            return this
        }

        fun setUuid(uuid: UUID): Builder {
            // Stored as text; FROM_CURSOR's UUID.fromString throws if the stored value is
            // malformed.
            values.put("uuid", uuid.toString())
            return this
        }

        /**
         * A fresh random UUID and the current time are set together in one call.
         */
        fun setNewUuidAndTimestamp(timeKeeper: TimeKeeper): Builder {
            val uuid = UUID.randomUUID()
            return setUuid(uuid).setTimestampFromClock(timeKeeper)
        }
    }

    companion object {
        /**
         * Reads the columns by the names the Builder writes. The fields map is always left null.
         */
        val FROM_CURSOR: (Cursor) -> SyncEvent = { cursor ->
            val sequenceNumber = cursor.getLong("sequence_number")
            val uuid = UUID.fromString(cursor.getString("uuid"))
            val type = EventType.of(cursor.getInt("type"))
            val timestamp = cursor.getLong("timestamp")
            val changeset = cursor.getString("changeset")
            val itemId = cursor.getString("item_id")
            val itemType = cursor.getInt("item_type")
            val data = cursor.getBlob("data")
            SyncEvent(
                sequenceNumber, type, timestamp, changeset, itemId, itemType, data, uuid, null
            )
        }
    }
}
