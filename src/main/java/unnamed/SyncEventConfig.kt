/*
 * Maps the last_server_ts column between a database row and SyncEventConfig. CREATOR reads a
 * cursor row into an instance. Builder chains setters into ContentValues for writing.
 */
package unnamed

import android.content.ContentValues
import android.database.Cursor

data class SyncEventConfig(
    val lastServerTs: Long
) {
    companion object {
        val CREATOR: (Cursor) -> SyncEventConfig = SyncEventConfig::fromCursor

        private fun fromCursor(cursor: Cursor): SyncEventConfig {
            return SyncEventConfig(
                lastServerTs = cursor.getLong("last_server_ts")
            )
        }
    }

    class Builder {
        val values = ContentValues()

        fun setLastServerTs(lastServerTs: Long): Builder {
            values.put("last_server_ts", lastServerTs)
            return this
        }
    }
}
