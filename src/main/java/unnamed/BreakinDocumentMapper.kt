/*
 * Maps break-in records between Couchbase Lite query rows and plain maps: selectColumns names the
 * same six properties that toMap writes and that fromReader reads back.
 */
package unnamed

import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.breakin.db.BreakinDocument

object BreakinDocumentMapper : DocumentModel<BreakinDocument> {
    override val modelType: ItemType
        get() = BreakIn

    override val selectResults: Array<SelectResult>
        get() = selectColumns

    /**
     * These names must match the keys in toMap and the reads in fromReader, or a round trip drops
     * fields.
     */
    private val selectColumns: Array<SelectResult> = arrayOf(
        SelectResult.property("id"),
        SelectResult.property("timeCaptured"),
        SelectResult.property("isRead"),
        SelectResult.property("isPinLockType"),
        SelectResult.property("attemptedPin"),
        SelectResult.property("photoFileUri")
    )

    /**
     * A missing timeCaptured falls back to the time of reading, and a missing isPinLockType falls
     * back to true; attemptedPin and photoFileUri may come back null.
     */
    override fun fromReader(reader: KeyValueStore2): BreakinDocument {
        return BreakinDocument(
            reader.getString("id"),
            timeCaptured = reader.getLong("timeCaptured", System.currentTimeMillis()),
            isRead = reader.getBoolean("isRead"),
            isPinLockType = reader.getBoolean("isPinLockType", true),
            attemptedPin = reader.getStringOptional("attemptedPin"),
            photoFileUri = reader.getStringOptional("photoFileUri")
        )
    }

    /**
     * This and isValidMap only defer to the DocumentModel defaults.
     */
    override fun fromMap(map: Map<String, Any?>): BreakinDocument {
        return super.fromMap(map)
    }

    override fun toMap(document: BreakinDocument): Map<String, Any?> = mapOf(
        "id" to document.id,
        "timeCaptured" to document.timeCaptured,
        "isRead" to document.isRead,
        "isPinLockType" to document.isPinLockType,
        "attemptedPin" to document.attemptedPin,
        "photoFileUri" to document.photoFileUri
    )

    override fun isValidMap(map: Map<String, Any?>): Boolean {
        return super.isValidMap(map)
    }
}
