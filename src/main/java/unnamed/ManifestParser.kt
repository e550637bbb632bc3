/*
 * Turns a userlog manifest file into FieldRecord objects. parseUserlogFile reads the file through
 * AtomicFiles.readWithRetry with parseUserlogManifest, which yields the manifest version and the
 * raw item maps. parseItems then converts each map with parseItem and drops the nulls. parseItem
 * builds a record from the item's numeric type and fills it, adding server fields for syncable
 * records.
 */
package unnamed

import java.io.File
import java.io.InputStream

object ManifestParser {
    fun parseItem(manifestVersion: Long, item: Map<Long, Any?>): FieldRecord? {
        // An item with no data map under key 3, no numeric type under key 4 or no string id under
        // key 1 gives null, and parseItems skips it.
        val itemData = item[3] as? Map<Long, *> ?: return null
        val type = itemData[4] as? Number ?: return null
        val dbRecord = AccountManager2.recordFactory(type.toInt()).apply {
            id = item[1] as? String ?: return null
        }

        if (dbRecord is UnsyncedDataRecord) {
            applyServerFields(dbRecord, itemData, item)

            // Unsynced metadata is stored under negated keys
            @Suppress("UNCHECKED_CAST")
            val metadata = (item[7] as Map<Long, Any?>).mapKeys { (key, _) ->
                -key
            }
            // For example, key 5 in map 7 is applied as field -5.
            dbRecord.applyValues(metadata)

            // These are set after applyValues, so the fixed id and the caller's manifest version
            // override anything the maps held.
            dbRecord.id = "__unsynced_record"
            dbRecord.manifestVersion = manifestVersion
        } else if (dbRecord is SyncableEntity) {
            applyServerFields(dbRecord, itemData, item)
        } else {
            @Suppress("UNCHECKED_CAST")
            dbRecord.applyValues(itemData as Map<Long, Any?>)
        }

        return dbRecord
    }

    fun parseItems(manifestVersion: Long, legacyItems: Iterable<Map<Long, Any?>>): List<FieldRecord> {
        val items = mutableListOf<FieldRecord>()

        legacyItems.forEach { item ->
            val dbRecord = parseItem(manifestVersion, item)
            if (dbRecord != null) {
                items += dbRecord
            }
        }

        return items
    }

    fun applyServerFields(
        record: SyncableEntity,
        serverData: Map<Long, *>,
        other: Map<Long, *>
    ) {
        val internalDataMap = serverData.toMutableMap()

        // Field 0 is always forced to 1. Item keys 2, 4, 5 and 6 are then copied into fields 2, 3,
        // -30 and -31, and key 6 becomes true only when its number is 1.
        internalDataMap[0] = 1

        (other[2] as? Number)?.let { internalDataMap[2] = it.toLong() }
        (other[4] as? Boolean)?.let { internalDataMap[3] = it }
        (other[5] as? Boolean)?.let { internalDataMap[-30] = it }
        (other[6] as? Number)?.let { internalDataMap[-31] = it.toLong() == 1L }

        record.applyValues(internalDataMap)
    }

    fun parseUserlogFile(userlogFile: File): List<FieldRecord>? =
        AtomicFiles.readWithRetry(userlogFile, ManifestParser::parseUserlogManifest)?.let { (manifestVersion, items) ->
            parseItems(manifestVersion, items)
        } ?: run {
            if (Logger2.loggerCount() > 0) Logger2.log(null, "Could not read userlog manifest")
            null
        }

    fun parseUserlogManifest(userlogFile: InputStream): Pair<Long, List<Map<Long, Any?>>>? {
        val manifest = ChunkHashParser.parse(userlogFile)
        @Suppress("UNCHECKED_CAST")
        val itemList = (manifest[4] as? List<Map<Long, Any?>>) ?: return null
        return (manifest[1] as Number).toLong() to itemList
    }
}
