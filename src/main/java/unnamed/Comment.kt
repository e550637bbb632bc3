/*
 * Builds a display comment from a commented-item record by resolving its author through the
 * record's state and flagging whether the local account wrote it, then writes its fields into
 * whichever views are given.
 */
package unnamed

import android.widget.TextView
import com.galtetor.app.App
import com.galtetor.app.base.widget.IdenticonView
import java.util.Date

data class Comment(val id: String, val message: CharSequence, val owner: SharedAlbumUser, val createdAt: Long,
                   val isMe: Boolean) {
    companion object {
        fun fromRecord(commentRecord: CommentedItem): Comment {
            // A missing or empty user id, or one with no member record in the manifest, gives an empty
            // user.
            val userId = commentRecord.owner ?: ""
            val sender = if (userId.isEmpty()) SharedAlbumUser.empty() else {
                (commentRecord.state.getRecord(userId) as? SharedVaultUser)?.let { user ->
                    SharedAlbumUser.fromRecord(user)
                } ?: SharedAlbumUser.empty()
            }
            // Compares the owner id with the tracking id of the account manifest's unsynced
            // record.
            val isMe = userId == App.accountStore.accountManifests.manifestV2.unsyncedRecord.trackingId
            return Comment(commentRecord.id, commentRecord.comment, sender, commentRecord.createdTime, isMe)
        }
    }

    /**
     * Each view may be null and is then skipped.
     */
    fun bindTo(badge: IdenticonView?, author: TextView?, date: TextView?, comment: TextView?) {
        badge?.renderIdentity(owner.id)
        author?.text = owner.username
        comment?.text = message
        date?.let {
            // createdAt is read as seconds, so 1700000000 becomes 1700000000000 ms before relative
            // formatting.
            it.text = Date(createdAt * 1000).formatRelativeTime(it.context)
        }
    }
}
