/*
 * Builds WorkManager input Data from a MediaFile, flattening its media list into parallel arrays
 * of types, sizes, hashes and, for target work, etags, all read in the same order.
 */
package unnamed

import androidx.work.Data
import androidx.work.workDataOf
import com.galtetor.core.rewrite.media.model.MediaFile

fun MediaFile.toLocalWorkData(makeLocal: Boolean): Data {
  // Every array is built from this one sorted list, so a given index refers to the same media item
  // in each array.
  val sortedMedia = mediaList.sorted()
  return workDataOf(
      "media_file_id" to id,
      "vault_type" to vaultType.name,
      "media_count" to sortedMedia.size,
      "make_local" to makeLocal,
      "media_types" to sortedMedia.map { it.type.name }.toTypedArray(),
      "media_sizes" to sortedMedia.map { it.dataSize }.toTypedArray(),
      "media_hashes" to sortedMedia.map { it.localHash }.toTypedArray(),
      "is_legacy_migrated" to isLegacyMigrated,
      "original_media" to (getOriginalMedia()?.type?.name ?: "PHOTO")
  )
}

/**
 * target_media_index is the first sorted item of targetMediaType, or -1 if none;
 * should_verify_file is true when that item is the last one, e.g. two items with the target second
 * give index 1 and true.
 */
fun MediaFile.toTargetWorkData(targetMediaType: MediaType2): Data {
  val sortedMedia = mediaList.sorted()
  return workDataOf(
      "media_file_id" to id,
      "vault_type" to vaultType.name,
      "media_count" to sortedMedia.size,
      "media_types" to sortedMedia.map { it.type.name }.toTypedArray(),
      "media_sizes" to sortedMedia.map { it.dataSize }.toTypedArray(),
      "media_hashes" to sortedMedia.map { it.localHash }.toTypedArray(),
      "media_etags" to sortedMedia.map { it.etag }.toTypedArray(),
      "target_media_index" to sortedMedia.indexOfFirst { media -> media.type == targetMediaType },
      "should_verify_file" to (sortedMedia.indexOfFirst { it.type == targetMediaType } == sortedMedia.indices.last),
      "is_legacy_migrated" to isLegacyMigrated
  )
}

/**
 * Unlike the other builders, this one keeps mediaList in its given order.
 */
fun MediaFile.toBasicWorkData(): Data = workDataOf(
    "media_file_id" to id,
    "media_count" to mediaList.size,
    "media_types" to mediaList.map { it.type.name }.toTypedArray()
)
