/*
 * Converts album member records between three forms: a KeyValueStore2 reader, a Couchbase Lite
 * query projection, and a plain map. fromReader builds an AlbumMemberDocument from ten named
 * fields. SELECT_RESULTS selects the same ten properties for queries, and toMap writes them back
 * under the same keys. When you add or rename a field, change all three places together, or
 * queries will miss it or maps will drop it.
 */
package unnamed

import com.couchbase.lite.SelectResult
import com.galtetor.core.rewrite.media.db.AlbumMemberDocument

object AlbumMemberMapper : DocumentModel<AlbumMemberDocument> {
  override val modelType: ItemType = AlbumMemberModelProvider

  override fun fromReader(reader: KeyValueStore2): AlbumMemberDocument {
    val id = reader.getString("id")
    val isDeleted = reader.getBoolean("isDeleted")
    val ownerId = reader.getString("ownerId")
    val albumOwnerId = reader.getString("albumOwnerId")
    val albumId = reader.getString("albumId")
    val name = reader.getString("name")
    // Only isShared and isLegacyMigrated give a false fallback. The other reads pass no default,
    // so what they return for a missing key depends on KeyValueStore2.
    val isShared = reader.getBoolean("isShared", false)
    val isLegacyMigrated = reader.getBoolean("isLegacyMigrated", false)
    val joinedAt = reader.getDouble("joinedAt")
    val trackingId = reader.getString("trackingId")

    return AlbumMemberDocument(
      id = id,
      ownerId = ownerId,
      albumOwnerId = albumOwnerId,
      trackingId = trackingId,
      albumId = albumId,
      isDeleted = isDeleted,
      name = name,
      isShared = isShared,
      isLegacyMigrated = isLegacyMigrated,
      joinedAt = joinedAt
    )
  }

  /**
   * fromReader reads each value by key name, so the order here does not have to match fromReader
   * or toMap.
   */
  val SELECT_RESULTS: Array<SelectResult> = arrayOf(
    SelectResult.property("id"),
    SelectResult.property("isDeleted"),
    SelectResult.property("name"),
    SelectResult.property("ownerId"),
    SelectResult.property("albumOwnerId"),
    SelectResult.property("isShared"),
    SelectResult.property("albumId"),
    SelectResult.property("trackingId"),
    SelectResult.property("joinedAt"),
    SelectResult.property("isLegacyMigrated"),
  )

  /**
   * Each call returns the same mutable array instance, so a caller that changes it also changes
   * every later query that uses it.
   */
  override val selectResults get() = SELECT_RESULTS

  /**
   * Uses exactly the keys that fromReader reads, so each document field has one key here.
   */
  override fun toMap(document: AlbumMemberDocument): Map<String, Any?> {
    return mapOf(
      "id" to document.id,
      "isDeleted" to document.isDeleted,
      "ownerId" to document.ownerId,
      "albumOwnerId" to document.albumOwnerId,
      "trackingId" to document.trackingId,
      "name" to document.name,
      "isShared" to document.isShared,
      "albumId" to document.albumId,
      "joinedAt" to document.joinedAt,
      "isLegacyMigrated" to document.isLegacyMigrated
    )
  }
}
