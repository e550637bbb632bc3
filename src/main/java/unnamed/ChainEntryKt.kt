/*
 * Converts a ChatEntry into a BubbleItem, copying every entry field as it is and adding the
 * caller's chain position and time-header flag.
 */
package unnamed

public fun ChatEntry.toChainEntry(
    chainPos: ItemPosition,
    showTimeHeader: Boolean
): BubbleItem {
    return BubbleItem(
        id,
        ownerId,
        albumId,
        name,
        timestamp,
        targetId,
        targetType,
        syncedAt,
        editedAt,
        message,
        isShared,
        isOwned,
        chainPos,
        showTimeHeader
    )
}
