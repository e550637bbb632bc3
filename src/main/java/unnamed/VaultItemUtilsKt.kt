/*
 * Extension helpers that derive labels, flags and kinds from vault item and setting values, some
 * of them accepting null.
 */
package unnamed

import android.content.Context

/**
 * MAIN and SECONDARY_MAIN show their type's localized title; the !! holds because those branches
 * match a non-null type.
 */
fun Album2.getDisplayLabel(context: Context) = when (this.specialType) {
    FolderType.MAIN,
    FolderType.SECONDARY_MAIN -> context.getString(specialType!!.title)
    else -> this.name
}

/**
 * Null counts as enabled, while UNKNOWN counts as disabled.
 */
fun ChatMode?.isEnabledState(): Boolean {
    return when (this) {
        null,
        ChatMode.ENABLED -> true
        ChatMode.DISABLED,
        ChatMode.UNKNOWN -> false
    }
}

/**
 * As above: null is open, UNKNOWN is not.
 */
fun CollaborationState?.isOpenState(): Boolean {
    return when (this) {
        null,
        CollaborationState.OPEN -> true
        CollaborationState.OWNER_ONLY,
        CollaborationState.UNKNOWN -> false
    }
}

fun Album2.isSystemItem(): Boolean {
    // Both ids are derived from ownerId, so matching depends on the album's owner.
    val isInbox = this.id == AlbumRepository4.keys.mainFolderName(ownerId)
    val isDecoy = this.id == AlbumRepository4.keys.decoyFolderName(ownerId)
    return isInbox || isDecoy
}

fun Album2.isVisibleItem(): Boolean {
    // Visible only if not shared, not of DECOY kind and not a system folder.
    return !this.isShared && this.type != VaultKind.DECOY && !isSystemItem()
}

fun DecoyMode.toVisibility(): VaultKind {
    return when (this) {
        DecoyMode.REAL -> VaultKind.PRIVATE
        DecoyMode.DECOY -> VaultKind.DECOY
    }
}

fun ChatMode?.enabledLabel(): String {
    return when (this) {
        // Null gets "none", kept apart from "unknown".
        null -> "none"
        ChatMode.ENABLED -> "enabled"
        ChatMode.DISABLED -> "disabled"
        else -> "unknown"
    }
}

fun CollaborationState?.openLabel(): String {
    return when (this) {
        null -> "none"
        CollaborationState.OPEN -> "open"
        CollaborationState.OWNER_ONLY -> "owner only"
        else -> "unknown"
    }
}
