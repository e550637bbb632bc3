/*
 * Holds one album's identity, ownership, sharing and display settings as a data class, so equals,
 * hashCode and copy cover every constructor property, including the mutable cover, sort order and
 * offline flag. The getter methods return the internal properties, and setter methods exist for
 * cover and sortOrder. canJoin decides joining from the sharing flag, the ownership flag and the
 * collaboration mode, in that order, and compareTo orders albums by index.
 */
package unnamed

data class Album2(
    internal val id: String,
    internal val ownerId: String,
    internal val name: String,
    internal val type: VaultKind,
    internal val specialType: FolderType?,
    internal var cover: AlbumCover?,
    internal val password: String?,
    internal var sortOrder: SortOrder,
    internal var isAvailableOffline: Boolean?,
    internal val createdAt: Long,
    internal val isLegacyMigrated: Boolean = false,
    internal val legacyCreatedTime: Long? = null,
    internal val index: Long? = null,
    internal val isShared: Boolean = false,
    internal val isOwner: Boolean = true,
    internal val collaborationMode: CollaborationMode? = null,
    internal val chatMode: ChatMode? = null
) : Comparable<Album2> {
    /**
     * compareValues puts a null index before any non-null one and treats two nulls as equal, so
     * albums without an index sort first and albums with equal indexes compare as 0.
     */
    override fun compareTo(other: Album2): Int {
        return compareValues(index, other.index)
    }

    fun getCover(): AlbumCover? = this.cover
    fun getChatMode(): ChatMode? = this.chatMode
    fun getId(): String = this.id
    fun getCollaborationMode(): CollaborationMode? = this.collaborationMode
    val coverImage: AlbumCover? get() = cover
    fun getCreatedAt(): Long = createdAt
    fun getLegacyCreatedTime(): Long? = legacyCreatedTime

    fun getName(): String = name
    fun getOwnerId(): String = ownerId

    fun getPassword(): String? = password

    fun getSortOrder(): SortOrder = sortOrder

    fun getSpecialType(): FolderType? = specialType

    fun getType(): VaultKind = type
    fun setCover(cover: AlbumCover?) {
        this.cover = cover
    }

    fun getIsAvailableOffline(): Boolean? = isAvailableOffline

    fun isLegacyMigrated(): Boolean = isLegacyMigrated
    fun isOwned(): Boolean = isOwner
    fun isShared(): Boolean = isShared
    fun setSortOrder(sortOrder: SortOrder) {
        this.sortOrder = sortOrder
    }

    fun canJoin(): Boolean {
        // Unshared, owned, unrestricted or open albums pass; any other mode does not
        if ((!isShared)) {
            return true
        }

        if (isOwner) {
            return true
        }

        // A shared album that is not owned and has no collaboration mode returns true here, e.g.
        // isShared true, isOwner false, mode null.
        val mode = collaborationMode ?: return true

        if (mode == CollaborationMode.OPEN) {
            return true
        }

        if (mode == CollaborationMode.OWNER_ONLY) return false

        return false
    }
}
