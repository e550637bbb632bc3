package unnamed

import com.galtetor.core.rewrite.media.db.ChatDocument

object ChatDocumentMapper {

    @JvmStatic
    fun toDocumentModel(chatDocument: ChatDocument, userOwnerId: String, displayName: String) : ChatEntry {
        // Timestamps arrive in seconds and become milliseconds; nullable ones are converted only
        // when present. isOwned is true only when the owner matches userOwnerId.
        return ChatEntry(
                id = chatDocument.id,
                ownerId = chatDocument.ownerId,
                albumId = chatDocument.albumId,
                displayName = displayName,
                createdAt = DocumentStore.secondsToMillis(chatDocument.createdAt),
                targetId = chatDocument.targetId,
                targetType = when (chatDocument.targetType) {
                    "file" -> ItemKind.FILE
                    "album" -> ItemKind.ALBUM
                    "group" -> ItemKind.GROUP
                    "message" -> ItemKind.MESSAGE
                    // A missing targetType stays null, while any unlisted string, such as
                    // "folder", becomes UNKNOWN, so the two cases stay distinct.
                    null -> null
                    else -> ItemKind.UNKNOWN
                },
                syncedAt = chatDocument.syncedAt?.let { DocumentStore.secondsToMillis(it.toDouble()) },
                editedAt = chatDocument.editedAt?.let { DocumentStore.secondsToMillis(it.toDouble()) },
                message = chatDocument.message,
                isShared = chatDocument.isShared,
                isOwned = chatDocument.ownerId == userOwnerId
        )
    }

    @JvmStatic
    fun targetTypeToString(targetType: ItemKind): String {
        return when (targetType) {
            ItemKind.ALBUM -> "album"
            ItemKind.GROUP -> "group"
            ItemKind.FILE -> "file"
            ItemKind.MESSAGE -> "message"
            else -> "unknown"
        }
    }

    @JvmStatic
    fun reactionTypeToString(reactionType: MessageKind): String {
        // Only MESSAGE and REACTION have their own strings; every other MessageKind gives
        // "unknown".
        return when (reactionType) {
            MessageKind.MESSAGE -> "message"
            MessageKind.REACTION -> "reaction"
            else -> "unknown"
        }
    }
}
