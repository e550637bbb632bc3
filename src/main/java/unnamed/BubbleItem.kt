package unnamed

/**
 * A chat message as one bubble of a chain: where it sits in its run of messages from one sender
 * and whether the date line shows above it.
 */
data class BubbleItem(
    val entry: ChatEntry,
    val position: ItemPosition,
    val showDate: Boolean
) : Identifiable {
    override val id: String get() = entry.id
    override val name: String get() = entry.name
    override val timestamp: Long get() = entry.timestamp
    val message: String get() = entry.message
    val content: String get() = entry.message
    val isOutgoing: Boolean get() = entry.isOwned
}

fun ChatEntry.toChainEntry(position: ItemPosition, showDate: Boolean) = BubbleItem(this, position, showDate)
