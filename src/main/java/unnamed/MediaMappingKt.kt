package unnamed

import com.galtetor.core.rewrite.media.model.Media
import com.galtetor.core.rewrite.media.model.MediaFile
import com.galtetor.core.rewrite.spacesaver.db.SpaceSaverMetaDocument

/**
 * Resolves the folder path for an [AlbumRecord].
 *
 * - System folders (MAIN, SECONDARY_MAIN) use the fixed vault path.
 * - Otherwise the stored [AlbumRecord.location] is looked up in the [containingManifest]
 *   and its path is built. If the folder or its path cannot be found, falls back to the
 *   default vault path for [vaultType].
 * - Trash items return the default vault path.
 */
fun resolveStoragePath(
    album: AlbumRecord,
    ownerId: String,
    containingManifest: StorageManifest,
    vaultType: DecoyMode,
): String {
    // System folders are checked before the trash and manifest lookup, so MAIN always maps to the
    // real vault path and SECONDARY_MAIN to the decoy vault path, whatever vaultType says.
    if (album.location == FolderType.MAIN.id) return AlbumRepository4.keys.realVaultPath(ownerId)
    if (album.location == FolderType.SECONDARY_MAIN.id) return AlbumRepository4.keys.decoyVaultPath(ownerId)

    // This default is used for trash items and when the folder record or its key cannot be
    // resolved.
    val fallback = when (vaultType) {
        DecoyMode.REAL -> AlbumRepository4.keys.realVaultPath(ownerId)
        DecoyMode.DECOY -> AlbumRepository4.keys.decoyVaultPath(ownerId)
    }

    // Trash items use the default vault path
    if (isInTrash(album)) return fallback

    // Look up the folder in the containing manifest and build its path
    val parseFolder = containingManifest.getRecordById<FieldRecord>(album.location) as FolderRecord?
    return parseFolder?.let { it.buildItemKey(ownerId, containingManifest) } ?: fallback
}

fun backupStatus(album: AlbumRecord): BackupState {
    // Any exception while reading the first blob is treated as having no thumbnail.
    val thumbnail = runCatching { album.firstBlobRecord }.getOrNull()
    val isNonViewableThumb = thumbnail?.isNonViewable == true
    // A blob marked as non-viewable does not need to be verified to count as backed up.
    val thumbnailSettled = thumbnail == null ||
        thumbnail.verificationState == VerificationState.VERIFIED || isNonViewableThumb
    // When there is no first blob, isPending == true is false, so the result is LOCAL_ONLY even
    // though thumbnailSettled is true.
    val isBackedUp = album.isSynced() && thumbnail?.isPending == true && thumbnailSettled
    return if (isBackedUp) BackupState.BACKED_UP else BackupState.LOCAL_ONLY
}

fun isInTrash(album: AlbumRecord): Boolean {
    // The trash folders of both the real and the decoy vault count as trash.
    return album.location == FolderType.TRASH.id || album.location == FolderType.SECONDARY_TRASH.id
}

/**
 * Builds a "relationId:vaultLabel:fileName" key for a [MediaRecord].
 *
 * - If the [MediaRecord.id] contains ":", only the part before the first ":" is used.
 * - The vault label is derived from the manifest id of the holding [StorageManifest].
 * - The fileName is sourced from [MediaRecord.fileName], falling back to the manifest's
 *   tracking id when it is blank.
 */
fun buildUniqueKey(record: MediaRecord): String? {
    if (record.id.isBlank()) return null
    val vaultLabel = getManifestLabel(record) ?: return null
    if (vaultLabel.isBlank()) return null
    // Only the part before the first ":" is kept, so "abc:7" gives "abc" and the key's first field
    // never contains a colon.
    val relationId = if (record.id.contains(":")) record.id.substring(0, record.id.indexOf(":")) else record.id
    val fileName = record.fileRecord?.name?.takeIf(String::isNotBlank)
        ?: nonEmptyOrNull(record.state as? StorageManifest ?: return null)
        ?: return null
    return "$relationId:${getManifestLabel(record)}:$fileName"
}

/**
 * Builds a "mediaId:vaultLabel:fileName" key for an [AlbumRecord].
 *
 * - The vault label is derived from the manifest id of the holding [StorageManifest].
 * - The fileName is sourced from [AlbumRecord.fileName], falling back to the manifest's
 *   tracking id when it is blank.
 */
fun buildLookupKey(album: AlbumRecord): String? {
    if (album.id.isBlank()) return null
    val vaultLabel = getOwnerLabel(album) ?: return null
    if (vaultLabel.isBlank()) return null
    val fileName = album.name.takeIf(String::isNotBlank)
        ?: nonEmptyOrNull(album.state as? StorageManifest ?: return null)
        ?: return null
    // Example: id "m1", a PRIMARY manifest and fileName "a.jpg" give "m1:real:a.jpg".
    return "${album.id}:${getOwnerLabel(album)}:$fileName"
}

/**
 * Derives the [MediaType3] from a file's MIME type.
 *
 * Unrecognized MIME types map to PHOTO.
 */
fun getMediaKind(record: MediaRecord): MediaType3 {
    // The first matching predicate wins, so a MIME type that is video is reported as VIDEO before
    // the GIF and PDF checks run.
    return when {
        MimeTypes.isVideo(record.mimetype) -> MediaType3.VIDEO
        MimeTypes.isGif(record.mimetype) -> MediaType3.GIF
        MimeTypes.isPdf(record.mimetype) -> MediaType3.PDF
        else -> MediaType3.PHOTO
    }
}

/**
 * Derives [MediaType3] at the album level, accounting for Live Photos, which
 * are composed of a PHOTO file (type=3) and a VIDEO companion (type=4).
 *
 * We treat an album as a Live Photo when (a) there is more than one media
 * file, (b) some file is a PHOTO, and (c) an uploaded, syncable and verified
 * companion VIDEO exists. Otherwise we fall back to [getMediaKind] of the
 * first file. Any failure yields PHOTO.
 */
fun resolveMediaKind(album: AlbumRecord): MediaType3 {
    // An exception from blobRecords or firstBlobRecord yields PHOTO instead of propagating.
    return runCatching {
        val blobs = album.blobRecords
        val hasPhotoComponent = blobs.any { it.type == 3 }
        val hasPairedVideo = blobs.any {
            it.type == 4 && it.isPending && it.syncable &&
                it.verificationState == VerificationState.VERIFIED
        }
        // A Live Photo needs at least two blobs: a type 3 blob plus a type 4 blob that is pending,
        // syncable and verified.
        val isPairedLivePhoto = blobs.size > 1 && hasPhotoComponent && hasPairedVideo
        if (isPairedLivePhoto) MediaType3.LIVE_PHOTO else getMediaKind(album.firstBlobRecord)
    }.getOrDefault(MediaType3.PHOTO)
}

/**
 * Derives the [MediaType2] for a single Media rendition entry from its MIME type.
 */
fun toPreviewKind(record: MediaRecord): MediaType2 {
    return when {
        MimeTypes.isGif(record.mimetype) -> MediaType2.GIF
        MimeTypes.isPdf(record.mimetype) -> MediaType2.PDF
        MimeTypes.isVideo(record.mimetype) -> MediaType2.VIDEO
        else -> MediaType2.PHOTO
    }
}

/**
 * Maps the preview-level data from an [AlbumRecord] into a [Media] entry.
 * Returns null if the first blob or any preview field is missing.
 */
fun buildPreviewMedia(album: AlbumRecord): Media? {
    val blob = runCatching { album.firstBlobRecord }.getOrNull() ?: return null
    // Each "?: return null" in the arguments exits the function, so a Media is built only when all
    // five preview fields are set. The upload and verification flags come from the first blob.
    return Media(
        type = MediaType2.PREVIEW,
        localHash = album.previewHash ?: return null,
        etag = album.previewEtag ?: return null,
        height = album.previewHeight ?: return null,
        width = album.previewWidth ?: return null,
        dataSize = album.previewSize ?: return null,
        mimeType = "image/jpeg",
        isUploaded = blob.isPending,
        isVerified = blob.verificationState == VerificationState.VERIFIED,
        legacyId = blob.id,
    )
}

/**
 * Returns the manifest's tracking id, or null if there is no manifest or the id is blank.
 */
private fun nonEmptyOrNull(manifest: StorageManifest?): String? = manifest?.trackingId?.takeIf(String::isNotBlank)

/**
 * Maps the thumbnail-level data from an [AlbumRecord] into a [Media] entry.
 * Returns null if the first blob or any thumbnail field is missing.
 */
fun buildThumbnailMedia(album: AlbumRecord): Media? {
    val blob = runCatching { album.firstBlobRecord }.getOrNull() ?: return null
    return Media(
        type = MediaType2.THUMBNAIL,
        localHash = album.thumbnailHash ?: return null,
        etag = album.thumbnailEtag ?: return null,
        height = album.thumbnailHeight ?: return null,
        width = album.thumbnailWidth ?: return null,
        dataSize = album.thumbnailSize ?: return null,
        mimeType = "image/jpeg",
        isUploaded = blob.isPending,
        isVerified = blob.verificationState == VerificationState.VERIFIED,
        legacyId = blob.id,
    )
}

/**
 * Maps a [MediaRecord] (encrypted file) into a [Media] entry.
 * Returns null if the record has no hash.
 */
fun MediaRecord.toOriginalMedia(): Media? {
    // Blobs with an empty hash produce no entry. Originals always get an empty etag.
    if (hash.isEmpty()) return null
    return Media(
        type = toPreviewKind(this),
        localHash = hash,
        etag = "",
        height = heightInPixels,
        width = widthInPixels,
        dataSize = size,
        mimeType = mimetype,
        isUploaded = isPending,
        isVerified = verificationState == VerificationState.VERIFIED,
        legacyId = id,
    )
}

/**
 * Converts an [AlbumRecord] + [containingManifest] to a [MediaFile].
 *
 * Each blob (file) is mapped to a [Media] entry, followed by the preview and
 * thumbnail entries when present. The [MediaFile.id] is the lookup key built by
 * [buildLookupKey].
 *
 * [importedAtSeconds], when given, is used as the capture time instead of the
 * record's own timestamp.
 */
fun toMediaFile(
    album: AlbumRecord,
    couchbaseId: String,
    importedAtSeconds: Long?,
    containingManifest: StorageManifest,
): MediaFile? {
    // Without a lookup key no MediaFile is built, and the remaining steps are skipped.
    val buildLookupKey = buildLookupKey(album) ?: return null

    val vaultType = getVaultType(containingManifest)
    val storagePath = resolveStoragePath(album, couchbaseId, containingManifest, vaultType)
    val backupState = backupStatus(album)

    val thumbnail = runCatching { album.firstBlobRecord }.getOrNull()

    // A missing EXIF orientation is treated as UP.
    val originalOrientation = thumbnail?.exifOrientation?.let { ExifOrientation.fromExifOrientation(it) } ?: ExifOrientation.UP

    // The order is all originals in blob order, then the preview, then the thumbnail. Each of
    // these is left out when it cannot be mapped.
    val mediaList: List<Media> = mutableListOf<Media>().apply {
        addAll(album.blobRecords.mapNotNull { it.toOriginalMedia() })
        buildPreviewMedia(album)?.let { add(it) }
        buildThumbnailMedia(album)?.let { add(it) }
    }

    // The first blob supplies updatedAt. Without one, the album timestamp is used.
    val record: SyncableItem? = thumbnail

    // Seconds are converted to milliseconds, so 1_000 becomes 1_000_000. importedAtSeconds
    // overrides only capturedAt, never createdAt.
    val capturedAt = (importedAtSeconds ?: album.createdTime) * 1000L

    val resolvedMediaType = resolveMediaKind(album)

    return MediaFile(
        id = buildLookupKey,
        ownerId = couchbaseId,
        albumId = storagePath,
        type = resolvedMediaType,
        originalOrientation = originalOrientation,
        rotation = 0,
        importedAt = capturedAt,
        createdAt = album.createdTime * 1000L,
        createdAtOnDevice = (record?.modifiedTime ?: album.createdTime) * 1000L,
        originalFilename = album.name,
        isInTrash = isInTrash(album),
        vaultType = vaultType,
        backupState = backupState,
        mediaList = mediaList,
        storageProvider = BackupProvider.UNKNOWN,
        isLegacyMigrated = true,
    )
}

/**
 * Converts an [AlbumRecord] to a [SpaceSaverMetaDocument] for the space-saver subsystem.
 *
 * @param album The legacy album record whose space-saver fields should be mapped.
 * @param isSpaceSaved Whether the file was space-saved.
 * @param mediaFileId The media file ID (lookup key) to link the meta document.
 */
fun toSpaceSaverMeta(
    album: AlbumRecord,
    isSpaceSaved: Boolean,
    mediaFileId: String,
): SpaceSaverMetaDocument? {
    // Without a first blob there is no space-saver document. Its download time is converted from
    // seconds to milliseconds.
    val thumbnail = runCatching { album.firstBlobRecord }.getOrNull() ?: return null

    return SpaceSaverMetaDocument(
        id = mediaFileId,
        isSpaceSaved = isSpaceSaved,
        lastAccessTime = thumbnail.spaceSaverDownloadTime * 1000L,
        fileSize = thumbnail.size,
        albumId = album.location,
        isInTrash = isInTrash(album),
    )
}

/**
 * Returns the vault label of the [StorageManifest] holding [blob], or null if it is not held by one.
 */
fun getManifestLabel(blob: MediaRecord): String? {
    val state = blob.state as? StorageManifest ?: return null
    return state.toVaultLabel()
}

/**
 * Returns the vault label of the [StorageManifest] holding [album], or null if it is not held by one.
 */
fun getOwnerLabel(album: AlbumRecord): String? {
    val state = album.state as? StorageManifest ?: return null
    return state.toVaultLabel()
}

/**
 * Only PRIMARY and FAKE get fixed labels. Any other manifest id is returned unchanged as the
 * label.
 */
fun StorageManifest.toVaultLabel(): String {
    return when (manifestId) {
        ManifestId.PRIMARY.id -> "real"
        ManifestId.FAKE.id -> "decoy"
        else -> manifestId
    }
}

/**
 * Extracts a [DecoyMode] from an [StorageManifest].
 * Decoy (FAKE) -> DECOY, everything else -> REAL.
 */
fun getVaultType(blob: StorageManifest): DecoyMode {
    // Every manifest id except FAKE, including unknown ones, is treated as REAL.
    return if (blob.manifestId == ManifestId.FAKE.id) DecoyMode.DECOY else DecoyMode.REAL
}
