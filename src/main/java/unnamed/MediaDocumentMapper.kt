/*
 * Maps a media record between its key-value store form and MediaDocument, reading and writing the
 * same twelve keys in both directions.
 */
package unnamed

import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.MediaDocument

object MediaDocumentMapper : DocumentModel<MediaDocument> {
  override val modelType = MediaItemType
  /**
   * Empty array: this mapper lists no extra select columns.
   */
  override val selectResults = arrayOf<SelectResult>()
  override fun fromReader(reader: KeyValueStore2): MediaDocument {
    return MediaDocument(
      isVerified = reader.getBoolean("isVerified"),
      isUploaded = reader.getBoolean("isUploaded"),
      localHash = reader.getString("localHash", ""),
      serverHash = reader.getString("serverHash", ""),
      etag = reader.getString("etag", ""),
      height = reader.getInt("height", 0),
      width = reader.getInt("width", 0),
      duration = reader.getDoubleOptional("duration"),
      dataSize = reader.getLong("dataSize", 0L),
      type = reader.getString("type", ""),
      mimeType = reader.getString("mimeType", "*/*"),
      legacyId = reader.getStringOptional("legacyId"),
    )
  }

  /**
   * Writes exactly the keys fromReader reads, so a document keeps every field across a round trip;
   * duration and legacyId may be stored as null.
   */
  override fun toMap(document: MediaDocument): Map<String, Any?> = mapOf(
    "isVerified" to document.isVerified,
    "isUploaded" to document.isUploaded,
    "localHash" to document.localHash,
    "serverHash" to document.serverHash,
    "etag" to document.etag,
    "height" to document.height,
    "width" to document.width,
    "duration" to document.duration,
    "dataSize" to document.dataSize,
    "type" to document.type,
    "mimeType" to document.mimeType,
    "legacyId" to document.legacyId,
  )
}
