package unnamed

/**
 * A chat message as one bubble of a chain: the entry's fields, where it sits in its run of
 * messages from one sender and whether the date line shows above it.
 */
data class BubbleItem(
    override val id: String,
    val ownerId: String,
    val albumId: String,
    override val name: String,
    override val timestamp: Long,
    val targetId: String?,
    val targetType: ItemKind?,
    val syncedAt: Long?,
    val editedAt: Long?,
    val message: String,
    val isShared: Boolean,
    val isOutgoing: Boolean,
    val position: ItemPosition,
    val showDate: Boolean
) : Identifiable {
    val content: String get() = albumId
}
