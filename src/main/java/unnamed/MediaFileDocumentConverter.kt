/*
 * Maps a MediaFileDocument to and from the key-value form kept in a Couchbase Lite document.
 * fromReader rebuilds the document field by field and converts each nested media entry through
 * MediaDocumentMapper. toMap does the reverse, wrapping the nested entries in MutableDictionary
 * inside a MutableArray. fromReader, toMap and selectResults all use the same 23 keys, so a new
 * field must be added to all three.
 */
package unnamed

import com.couchbase.lite.MutableArray
import com.couchbase.lite.MutableDictionary
import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.MediaFileDocument

object MediaFileDocumentConverter : DocumentModel<MediaFileDocument> {

    /**
     * Converts each nested media entry, in fromReader and in toMap alike.
     */
    private val mediaConverter = MediaDocumentMapper

    override val modelType: ModelType = FileStorageLocation

    /**
     * Delegates unchanged to the DocumentModel default implementation.
     */
    override fun fromMap(map: Map<String, Any?>): MediaFileDocument {
        return super.fromMap(map)
    }

    override fun fromReader(reader: KeyValueStore2): MediaFileDocument {
        val mediaMaps = reader.getArray("media")
        // Each array element is cast with as, so an element that is not a Map throws
        // ClassCastException and the whole read fails.
        val mediaList =
            mediaMaps.map { mediaConverter.fromMap(it as Map<String, Any>) }.toList()
        // The return inside apply leaves fromReader itself, because apply is inline; apply only
        // lets the getters be called without a reader prefix. A second argument to a getter is the
        // default for that key, e.g. type defaults to photo and the flags to false;
        // isLegacyMigrated is read with no default.
        reader.apply {
            return MediaFileDocument(
                id = getString("id"),
                ownerId = getString("ownerId"),
                albumId = getString("albumId"),
                type = getString("type", "photo"),
                importedAt = getDouble("importedAt"),
                originalOrientation = getString(
                    "originalOrientation",
                    ExifOrientation.UNKNOWN.orientationName()
                ),
                createdAtOnDevice = getDouble("createdAtOnDevice"),
                backupState = getString("backupState"),
                originalFilename = getString("originalFilename", ""),
                gpsLatitude = getDoubleOptional("gpsLatitude"),
                gpsLongitude = getDoubleOptional("gpsLongitude"),
                mediaList = mediaList,
                createdAt = getDouble("createdAt"),
                isDeleted = getBoolean("isDeleted", false),
                isInTrash = getBoolean("isInTrash", false),
                movedToTrashAt = getLongOptional("movedToTrashAt"),
                vaultType = getString("vaultType", DecoyMode.REAL.vaultTypeName()),
                identifierOnDevice = getStringOptional("identifierOnDevice"),
                rotation = getIntOptional("rotation"),
                isFavorite = getBoolean("isFavorite", false),
                isLegacyMigrated = getBoolean("isLegacyMigrated"),
                isShared = getBoolean("isShared", false),
                provider = getStringOptional("provider")
            )
        }
    }

    /**
     * Null fields stay in the result as entries with a null value, because mapOf keeps them rather
     * than leaving them out.
     */
    override fun toMap(document: MediaFileDocument): Map<String, Any?> {
        // Nested entries go through MediaDocumentMapper.toMap, then each is wrapped in
        // MutableDictionary and the list is wrapped in MutableArray for the media key.
        val mediaMaps = document.mediaList.map { mediaConverter.toMap(it) }
            .map { MutableDictionary(it) }
            .toList()

        return document.run {
            mapOf(
                "id" to id,
                "ownerId" to ownerId,
                "albumId" to albumId,
                "type" to type,
                "importedAt" to importedAt,
                "createdAtOnDevice" to createdAtOnDevice,
                "backupState" to backupState,
                "originalFilename" to originalFilename,
                "originalOrientation" to originalOrientation,
                "gpsLatitude" to gpsLatitude,
                "gpsLongitude" to gpsLongitude,
                "media" to MutableArray(mediaMaps),
                "createdAt" to createdAt,
                "isDeleted" to isDeleted,
                "isInTrash" to isInTrash,
                "movedToTrashAt" to movedToTrashAt,
                "vaultType" to vaultType,
                "identifierOnDevice" to identifierOnDevice,
                "rotation" to rotation,
                "isFavorite" to isFavorite,
                "isLegacyMigrated" to isLegacyMigrated,
                "isShared" to isShared,
                "provider" to provider
            )
        }
    }

    // A media file is only valid when it holds at least one media entry
    override fun isValidMap(map: Map<String, Any?>): Boolean {
        // A missing key, a null value, a value that is not a List, or an empty list all yield
        // false.
        return super.isValidMap(map) && map.containsKey("media") &&
                (map["media"] as? List<*>)?.isNotEmpty() == true
    }

    /**
     * Projects the same 23 properties that toMap writes, so query rows carry every key that
     * fromReader reads.
     */
    override val selectResults: Array<SelectResult> = arrayOf(
        SelectResult.property("id"), SelectResult.property("ownerId"),
        SelectResult.property("albumId"), SelectResult.property("type"),
        SelectResult.property("importedAt"), SelectResult.property("originalOrientation"),
        SelectResult.property("createdAtOnDevice"), SelectResult.property("backupState"),
        SelectResult.property("originalFilename"), SelectResult.property("gpsLatitude"),
        SelectResult.property("gpsLongitude"), SelectResult.property("media"),
        SelectResult.property("createdAt"), SelectResult.property("isDeleted"),
        SelectResult.property("isInTrash"), SelectResult.property("movedToTrashAt"),
        SelectResult.property("vaultType"), SelectResult.property("identifierOnDevice"),
        SelectResult.property("rotation"), SelectResult.property("isFavorite"),
        SelectResult.property("isLegacyMigrated"), SelectResult.property("isShared"),
        SelectResult.property("provider")
    )
}
