/*
 * Converts between the in-memory MediaFile model and the stored MediaFileDocument, in both
 * directions. Writing turns each enum into a fixed string through the small name functions further
 * down, and passes every timestamp through DocumentStore.millisToSeconds. Reading matches the same
 * strings back and falls to a default constant for anything it does not recognise, and it passes
 * timestamps through DocumentStore.secondsToMillis. Reading also needs the current user's tracking
 * id and an optional per-user override document, which decide ownership, favourite state and
 * rotation. The MediaMappers object offers the same conversions as static calls.
 */
package unnamed

import com.galtetor.core.rewrite.media.db.MediaDocument
import com.galtetor.core.rewrite.media.db.MediaFileDocument
import com.galtetor.core.rewrite.media.db.MediaFileOverrideDocument
import com.galtetor.core.rewrite.media.model.Media
import com.galtetor.core.rewrite.media.model.MediaFile

/**
 * Each nested media entry is converted with toMediaDocument. storageProvider goes through
 * providerName, so provider is null for anything but BACKBLAZE. isOwned is not passed here;
 * toMediaFile recomputes it from ownerId on every read.
 */
fun MediaFile.toDocument(): MediaFileDocument =
    MediaFileDocument(
        id = id,
        albumId = albumId,
        ownerId = ownerId,
        originalOrientation = originalOrientation.orientationName(),
        type = type.mediaTypeName(),
        importedAt = DocumentStore.millisToSeconds(importedAt),
        createdAtOnDevice = DocumentStore.millisToSeconds(createdAtOnDevice),
        backupState = backupState.backupStateName(),
        originalFilename = originalFilename,
        gpsLatitude = gpsLatitude,
        gpsLongitude = gpsLongitude,
        mediaList = mediaList.map { it.toMediaDocument() },
        createdAt = DocumentStore.millisToSeconds(createdAt),
        isInTrash = isInTrash,
        vaultType = vaultType.vaultTypeName(),
        identifierOnDevice = identifierOnDevice,
        rotation = rotation,
        isFavorite = isFavorite,
        isLegacyMigrated = isLegacyMigrated,
        isShared = isShared,
        provider = storageProvider.providerName(),
    )

/**
 * Every string field is matched with a fallback branch, so an unexpected stored value never
 * throws. Instead it becomes PHOTO, UNKNOWN, LOCAL_ONLY, REAL or BackupProvider.UNKNOWN. Rotation
 * takes the override's value first, then the document's, then 0. For example, an override rotation
 * of 90 with a stored 180 gives 90. No override and a null stored rotation gives 0.
 */
fun MediaFileDocument.toMediaFile(
    userTrackingId: String,
    mediaFileOverride: MediaFileOverrideDocument?,
): MediaFile =
    MediaFile(
        id = id,
        albumId = albumId,
        ownerId = ownerId,
        type =
            when (type) {
                "livePhoto" -> MediaType3.LIVE_PHOTO
                "video" -> MediaType3.VIDEO
                "gif" -> MediaType3.GIF
                "pdf" -> MediaType3.PDF
                else -> MediaType3.PHOTO
            },
        originalOrientation =
            when (originalOrientation) {
                "up" -> ExifOrientation.UP
                "down" -> ExifOrientation.DOWN
                "left" -> ExifOrientation.LEFT
                "right" -> ExifOrientation.RIGHT
                "upAndMirrored" -> ExifOrientation.UP_AND_MIRRORED
                "downAndMirrored" -> ExifOrientation.DOWN_AND_MIRRORED
                "leftAndMirrored" -> ExifOrientation.LEFT_AND_MIRRORED
                "rightAndMirrored" -> ExifOrientation.RIGHT_AND_MIRRORED
                else -> ExifOrientation.UNKNOWN
            },
        importedAt = DocumentStore.secondsToMillis(importedAt),
        createdAtOnDevice = DocumentStore.secondsToMillis(createdAtOnDevice),
        backupState =
            when (backupState) {
                "backedUp" -> BackupState.BACKED_UP
                "backupError" -> BackupState.BACKUP_ERROR
                "canBeBackedUp" -> BackupState.CAN_BE_BACKED_UP
                else -> BackupState.LOCAL_ONLY
            },
        originalFilename = originalFilename,
        gpsLatitude = gpsLatitude,
        gpsLongitude = gpsLongitude,
        mediaList = mediaList.map { it.toMedia() },
        createdAt = DocumentStore.secondsToMillis(createdAt),
        isInTrash = isInTrash,
        vaultType = if (vaultType == "decoy") DecoyMode.DECOY else DecoyMode.REAL,
        identifierOnDevice = identifierOnDevice,
        rotation = mediaFileOverride?.rotation ?: rotation ?: 0,
        // only the owner's own flag counts; other users read it from their override
        isFavorite =
            when (ownerId) {
                // ownerId is compared with userTrackingId by equality. So a non-owner with no
                // override document reads false, even when the stored flag is true.
                userTrackingId -> isFavorite
                else -> mediaFileOverride?.isFavorite ?: false
            },
        isLegacyMigrated = isLegacyMigrated,
        isShared = isShared,
        isOwned = ownerId == userTrackingId,
        storageProvider =
            when (provider) {
                "backblaze" -> BackupProvider.BACKBLAZE
                else -> BackupProvider.UNKNOWN
            },
    )

/**
 * The when has no else branch, so it must cover every constant. "photo" has no branch of its own
 * in toMediaFile; it comes back as PHOTO through that mapping's fallback.
 */
fun MediaType3.mediaTypeName(): String =
    when (this) {
        MediaType3.GIF -> "gif"
        MediaType3.PDF -> "pdf"
        MediaType3.PHOTO -> "photo"
        MediaType3.VIDEO -> "video"
        MediaType3.LIVE_PHOTO -> "livePhoto"
    }

/**
 * "unknown" has no branch in toMediaFile, so it reads back as UNKNOWN only through the fallback,
 * as does any unrecognised string.
 */
fun ExifOrientation.orientationName(): String =
    when (this) {
        ExifOrientation.UNKNOWN -> "unknown"
        ExifOrientation.UP -> "up"
        ExifOrientation.DOWN -> "down"
        ExifOrientation.LEFT -> "left"
        ExifOrientation.RIGHT -> "right"
        ExifOrientation.UP_AND_MIRRORED -> "upAndMirrored"
        ExifOrientation.DOWN_AND_MIRRORED -> "downAndMirrored"
        ExifOrientation.LEFT_AND_MIRRORED -> "leftAndMirrored"
        ExifOrientation.RIGHT_AND_MIRRORED -> "rightAndMirrored"
    }

/**
 * "localOnly" is not matched explicitly when reading; it returns to LOCAL_ONLY through the
 * fallback branch.
 */
fun BackupState.backupStateName(): String =
    when (this) {
        BackupState.LOCAL_ONLY -> "localOnly"
        BackupState.BACKED_UP -> "backedUp"
        BackupState.BACKUP_ERROR -> "backupError"
        BackupState.CAN_BE_BACKED_UP -> "canBeBackedUp"
    }

/**
 * Every mode other than DECOY is written as "real". On read, anything but "decoy" becomes REAL.
 */
fun DecoyMode.vaultTypeName(): String =
    when (this) {
        DecoyMode.DECOY -> "decoy"
        else -> "real"
    }

/**
 * Only BACKBLAZE has a stored name; every other provider is written as null. A null provider reads
 * back as BackupProvider.UNKNOWN.
 */
fun BackupProvider.providerName(): String? =
    when (this) {
        BackupProvider.BACKBLAZE -> "backblaze"
        else -> null
    }

/** The mappings above, for callers that pass the value as the first argument. */
object MediaMappers {
    @JvmStatic
    fun toDocument(mediaFile: MediaFile): MediaFileDocument = mediaFile.toDocument()

    @JvmStatic
    fun toMediaFile(document: MediaFileDocument, userTrackingId: String, mediaFileOverride: MediaFileOverrideDocument?): MediaFile =
        document.toMediaFile(userTrackingId, mediaFileOverride)

    @JvmStatic
    fun orientationName(orientation: ExifOrientation): String = orientation.orientationName()

    @JvmStatic
    fun backupStateName(state: BackupState): String = state.backupStateName()

    @JvmStatic
    fun vaultTypeName(vaultType: DecoyMode): String = vaultType.vaultTypeName()
}
