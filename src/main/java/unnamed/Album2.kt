package unnamed

data class Album(
    private val id: String,
    private val ownerId: String,
    private val name: String,
    private val type: AlbumType,
    private val specialType: SpecialType?,
    private var cover: AlbumCover?,
    private val password: String?,
    private var sortOrder: SortOrder,
    private var isAvailableOffline: Boolean?,
    private val createdAt: Long,
    private val isLegacyMigrated: Boolean = false,
    private val legacyCreatedTime: Long? = null,
    private val index: Long? = null,
    private val isShared: Boolean = false,
    private val isOwned: Boolean = true,
    private val collaborationMode: CollaborationMode? = null,
    private val chatMode: ChatMode? = null
) : Comparable<Album> {
    /**
     * Orders by index only, so compareTo can return 0 for albums the data-class equals calls
     * different.
     */
    override fun compareTo(other: Album): Int {
        return vD.d(index, other.index)
    }

    fun getCover(): AlbumCover? = this.cover
    fun getChatMode(): ChatMode? = this.chatMode
    fun getId(): String = this.id
    fun getCollaborationMode(): CollaborationMode? = this.collaborationMode
    /**
     * Returns the same field as getCover.
     */
    fun getCoverImage(): AlbumCover? = cover
    fun getCreatedAt(): Long = createdAt
    fun getLegacyCreatedTime(): Long? = legacyCreatedTime

    fun getName(): String = name
    fun getOwnerId(): String = ownerId

    fun getPassword(): String? = password

    fun getSortOrder(): SortOrder = sortOrder

    fun getSpecialType(): SpecialType? = specialType

    fun getType(): AlbumType = type
    /**
     * cover and sortOrder take part in the generated equals and hashCode, so changing them alters
     * the hash of an album already held in a hash-based set or map.
     */
    fun setCover(cover: AlbumCover?) {
        this.cover = cover
    }

    fun getIsAvailableOffline(): Boolean? = isAvailableOffline

    fun isLegacyMigrated(): Boolean = isLegacyMigrated
    fun isOwned(): Boolean = isOwned
    fun isShared(): Boolean = isShared
    fun setSortOrder(sortOrder: SortOrder) {
        this.sortOrder = sortOrder
    }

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

        if (mode == CollaborationMode.OPEN) {
            return true
        }

        if (mode == CollaborationMode.OWNER_ONLY) return false

        return false
    }
}
