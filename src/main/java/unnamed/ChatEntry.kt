/*
 * Holds a chat message's fields as read-only properties and exposes them through Identifiable,
 * with hand-written value equality. The createdAt constructor argument is stored only as
 * timestamp, and name just returns displayName.
 */
package unnamed

class ChatEntry(
    override val id: String,
    val ownerId: String,
    val albumId: String,
    val displayName: String,
    createdAt: Long,
    val targetId: String?,
    val targetType: ItemKind?,
    val syncedAt: Long?,
    val editedAt: Long?,
    val message: String,
    val isShared: Boolean,
    val isOwned: Boolean
) : Identifiable {
  override val timestamp: Long = createdAt

  override val name: String
    get() = displayName

  /**
   * Equal only when the other object is a ChatEntry and all twelve fields match, nullable ones
   * included. For example, two entries that differ only in editedAt (null versus 5) are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ChatEntry) return false

    if (id != other.id) return false
    if (ownerId != other.ownerId) return false
    if (albumId != other.albumId) return false
    if (displayName != other.displayName) return false
    if (timestamp != other.timestamp) return false
    if (targetId != other.targetId) return false
    if (targetType != other.targetType) return false
    if (syncedAt != other.syncedAt) return false
    if (editedAt != other.editedAt) return false
    if (message != other.message) return false
    if (isShared != other.isShared) return false
    if (isOwned != other.isOwned) return false

    return true
  }

  /**
   * Combines the same twelve fields as equals, in the same order, with the multiply-by-31 step, so
   * equal entries hash equally. Each null field adds 0 before the next multiplication.
   */
  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + ownerId.hashCode()
    result = 31 * result + albumId.hashCode()
    result = 31 * result + displayName.hashCode()
    result = 31 * result + timestamp.hashCode()
    result = 31 * result + (targetId?.hashCode() ?: 0)
    result = 31 * result + (targetType?.hashCode() ?: 0)
    result = 31 * result + (syncedAt?.hashCode() ?: 0)
    result = 31 * result + (editedAt?.hashCode() ?: 0)
    result = 31 * result + message.hashCode()
    result = 31 * result + isShared.hashCode()
    result = 31 * result + isOwned.hashCode()
    return result
  }

  override fun toString(): String {
    return "PvChatMessage(id=$id, ownerId=$ownerId, albumId=$albumId, displayName=$displayName, createdAt=$timestamp, targetId=$targetId, targetType=$targetType, syncedAt=$syncedAt, editedAt=$editedAt, message=$message, isShared=$isShared, isOwned=$isOwned)"
  }
}
