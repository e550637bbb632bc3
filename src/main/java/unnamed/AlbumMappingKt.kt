/*
 * Converts album models to and from their stored document form. On writing, each enum becomes a
 * fixed string and the creation time goes from milliseconds to seconds. On reading, strings map
 * back to enums, and unrecognised values fall back to defaults. A per-user override document can
 * replace the cover and sort mode. For non-owners, it also supplies the password and the offline
 * flag. Ownership is decided by comparing the document's owner id with the caller's id.
 */
package unnamed

import com.galtetor.core.rewrite.media.db.AlbumDocument
import com.galtetor.core.rewrite.media.db.AlbumOverrideDocument

/**
 * A cover without an id produces null, so its display type is dropped as well.
 */
internal fun AlbumCover.toCoverPair(): Pair<String, String>? =
    id?.let { Pair(type.coverTypeToString(), it) }

internal fun ImageDisplayMode.coverTypeToString() : String = when (this) {
    ImageDisplayMode.FILE -> "file"
    ImageDisplayMode.ICON -> "icon"
}

@JvmName("albumTypeToString")
internal fun VaultKind.albumTypeToString() : String = when (this) {
    VaultKind.DECOY -> "decoy"
    VaultKind.PRIVATE -> "private"
    VaultKind.SHARED -> "shared"
}

internal fun ImportSortOrder.sortModeToString() : String = when (this) {
    ImportSortOrder.BY_CREATED_ON_DEVICE -> "byCreatedAt"
    ImportSortOrder.BY_IMPORTED_AT -> "byImportedAt"
    ImportSortOrder.BY_CUSTOM_FILE_ORDER -> "byCustomFileOrder"
}

internal fun CollaborationState.collaborationModeToString() : String? = when (this) {
    CollaborationState.OPEN -> "open"
    CollaborationState.OWNER_ONLY -> "ownerOnly"
    CollaborationState.UNKNOWN -> null
}

internal fun ChatMode.chatModeToString() : String? = when (this) {
    ChatMode.ENABLED -> "enabled"
    ChatMode.DISABLED -> "disabled"
    ChatMode.UNKNOWN -> null
}

/**
 * Collaboration and chat modes set to UNKNOWN are written as null, the same as an absent value.
 */
internal fun Album2.toAlbumDocument() =
    AlbumDocument(
        id = this.id,
        ownerId = this.ownerId,
        isLegacyMigrated = this.isLegacyMigrated,
        name = this.name,
        type = type.albumTypeToString(),
        specialType = specialType?.key,
        password = this.password,
        fileSortMode = this.sortOrder.sortModeToString(),
        createdAt = DocumentStore.millisToSeconds(this.createdAt),
        cover = this.cover?.toCoverPair(),
        isAvailableOffline = this.isAvailableOffline,
        legacyCreatedTime = this.legacyCreatedTime,
        isShared = this.isShared,
        collaborationMode = this.collaborationMode?.collaborationModeToString(),
        chatMode = this.chatMode?.chatModeToString()
    )

/**
 * The album counts as owned only when its ownerId equals userOwnerId. That result drives the
 * password and offline choices below.
 */
internal fun AlbumDocument.toAlbumModel(userOwnerId: String, albumOverride: AlbumOverrideDocument?): Album2 {
    val isOwner = this.ownerId == userOwnerId

    val text = this.type
    // Any type other than "shared" or "decoy", including unexpected strings, reads as PRIVATE.
    val vaultKind = when {
        text == "shared" -> VaultKind.SHARED
        text == "decoy" -> VaultKind.DECOY
        else -> VaultKind.PRIVATE
    }

    val specialType = this.specialType?.let { FolderType.fromKey(it) }

    // Each half of the cover prefers the override's value and falls back to the document's.
    val displayMode = albumOverride?.cover?.first ?: this.cover?.first
    val id = albumOverride?.cover?.second ?: this.cover?.second

    // A cover is built only when both a display type and an id were found.
    val cover = if (displayMode != null && id != null) {
        val imageDisplayMode = when {
            // Any display string other than "icon" reads as FILE.
            displayMode == "icon" -> ImageDisplayMode.ICON
            else -> ImageDisplayMode.FILE
        }
        AlbumCover(imageDisplayMode, id)
    } else {
        null
    }


    // Non-owners never get the document's password, only their override's, which may be null.
    val password = if (isOwner) {
        this.password
    } else {
        albumOverride?.password
    }

    // For example, an override of "byCreatedAt" over a document's "byImportedAt" gives
    // BY_CREATED_ON_DEVICE. An unrecognised or missing string gives BY_IMPORTED_AT.
    val fileSortMode = albumOverride?.fileSortMode ?: this.fileSortMode
    val sortOrder = when {
        fileSortMode == "byCreatedAt" -> ImportSortOrder.BY_CREATED_ON_DEVICE
        fileSortMode == "byImportedAt" -> ImportSortOrder.BY_IMPORTED_AT
        fileSortMode == "byCustomFileOrder" -> ImportSortOrder.BY_CUSTOM_FILE_ORDER
        else -> ImportSortOrder.BY_IMPORTED_AT
    }

    // Non-owners without an override value get false.
    val isAvailableOffline = if (isOwner) {
        this.isAvailableOffline
    } else {
        albumOverride?.isAvailableOffline ?: false
    }

    val createdDate = DocumentStore.secondsToMillis(this.createdAt)

    // An absent value stays null, while an unrecognised string becomes UNKNOWN, which is written
    // back as null.
    val collaborationMode = when (this.collaborationMode) {
        null -> null
        "open" -> CollaborationState.OPEN
        "ownerOnly" -> CollaborationState.OWNER_ONLY
        else -> CollaborationState.UNKNOWN
    }

    val chatMode = when (this.chatMode) {
        null -> null
        "enabled" -> ChatMode.ENABLED
        "disabled" -> ChatMode.DISABLED
        else -> ChatMode.UNKNOWN
    }

    return Album2(
        id = this.id,
        ownerId = this.ownerId,
        name = this.name,
        type = vaultKind,
        specialType = specialType,
        cover = cover,
        password = password,
        sortOrder = sortOrder,
        isAvailableOffline = isAvailableOffline,
        createdAt = createdDate,
        isLegacyMigrated = this.isLegacyMigrated,
        legacyCreatedTime = this.legacyCreatedTime,
        isShared = this.isShared,
        isOwner = isOwner,
        collaborationMode = collaborationMode,
        chatMode = chatMode,
    )
}
