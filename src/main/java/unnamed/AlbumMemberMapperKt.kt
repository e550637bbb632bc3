/*
 * Maps an AlbumMemberDocument to an AlbumMember field by field, converting joinedAt from seconds
 * to milliseconds.
 */
package unnamed

import com.galtetor.core.rewrite.media.db.AlbumMemberDocument

fun AlbumMemberDocument.toAlbumMember() =
    AlbumMember(
        id,
        ownerId,
        trackingId,
        name,
        DocumentStore.secondsToMillis(joinedAt),
        albumOwnerId,
        isShared,
        albumId,
        isLegacyMigrated)
