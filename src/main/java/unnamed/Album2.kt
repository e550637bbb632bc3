package unnamed

data class Album2(
    val id: String,
    val ownerId: String,
    val name: String,
    val type: VaultKind,
    val specialType: FolderType?,
    var cover: AlbumCover?,
    val password: String?,
    var sortOrder: ImportSortOrder,
    var isAvailableOffline: Boolean?,
    val createdAt: Long,
    val isLegacyMigrated: Boolean = false,
    val legacyCreatedTime: Long? = null,
    val index: Long? = null,
    val isShared: Boolean = false,
    val isOwned: Boolean = true,
    val collaborationMode: CollaborationState? = null,
    val chatMode: ChatMode? = null
) : Comparable<Album2> {
    /**
     * Orders by index only, so compareTo can return 0 for albums the data-class equals calls
     * different.
     */
    override fun compareTo(other: Album2): Int {
        return compareValues(index, other.index)
    }

    /**
     * Returns the same field as cover. cover and sortOrder take part in the generated equals and
     * hashCode, so changing them alters the hash of an album already held in a hash-based set or map.
     */
    val coverImage: AlbumCover? get() = cover

    fun canJoin(): Boolean {
        // Unshared, owned, unrestricted or open albums pass; any other mode does not
        if ((!isShared)) {
            return true
        }

        if (isOwned) {
            return true
        }

        // A shared album with no collaboration mode set is treated as open.
        val mode = collaborationMode ?: return true

        if (mode == CollaborationState.OPEN) {
            return true
        }

        if (mode == CollaborationState.OWNER_ONLY) return false

        return false
    }
}
