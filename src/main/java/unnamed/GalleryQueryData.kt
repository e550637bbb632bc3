/*
 * Immutable snapshot that bundles one gallery query's batched media result with its album,
 * members, migration, cleanup and comment-flag state, so a consumer gets all of it as one value.
 * As a data class it gets structural equals, hashCode and copy over all thirteen properties.
 */
package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile

data class GalleryQueryData(
        val queryResult: BatchedQueryResult<MediaFile>,
        val albumMembers: List<AlbumMember>,
        val album: Album2,
        val isAdsInitialized: Boolean,
        val deviceId: String,
        val rewriteStatus: RewriteMode,
        val clientMigrationStatus: MigrationState,
        val serverMigrationStatus: SyncState2,
        val isCleanupRequired: Boolean,
        val isCleanupFinished: Boolean,
        val sharedMemberCount: Int,
        val newCommentFlags: Set<String>,
        val hasCommentFlags: Set<String>
) {
    /**
     * Replaces the generated toString; the printed prefix is "PvGalleryQueryData", not the class
     * name, so log searches must use that prefix.
     */
    override fun toString(): String {
        return "PvGalleryQueryData(queryResult=$queryResult, albumMembers=$albumMembers, album=$album, isAdsInitialized=$isAdsInitialized, deviceId=$deviceId, rewriteStatus=$rewriteStatus, clientMigrationStatus=$clientMigrationStatus, serverMigrationStatus=$serverMigrationStatus, isCleanupRequired=$isCleanupRequired, isCleanupFinished=$isCleanupFinished, sharedMemberCount=$sharedMemberCount, newCommentFlags=$newCommentFlags, hasCommentFlags=$hasCommentFlags)"
    }
}
