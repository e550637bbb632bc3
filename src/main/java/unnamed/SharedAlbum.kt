/*
 * Builds the display model for one shared album from a MediaManifest. The album comes from the
 * manifest's main folder record. The title comes from an event record or a stored vault name. The
 * member list holds the other active members. The status line shows unviewed counts or the time of
 * the newest record. Several lookups call blockingGet on Rx streams, so fromManifest holds its
 * calling thread until they finish.
 */
package unnamed

import android.content.Context
import com.galtetor.app.App
import java.util.Date

data class SharedAlbum(
    val album: Album,
    val title: String,
    val status: String,
    val usernames: String,
    val users: List<SharedAlbumUser>,
    val hasUpdates: Boolean,
    val order: Long
) {
    companion object Companion {
        /**
         * Returns null when the manifest has no record under FolderType.MAIN's id; otherwise every
         * other field falls back to a default rather than failing.
         */
        fun fromManifest(manifest: MediaManifest, context: Context = App.instance): SharedAlbum? {
            val record: FolderRecord =
                manifest.getRecordById(FolderType.MAIN.id) as FolderRecord? ?: return null
            val album: Album = Album.loadAlbum(record)
            // The current user's tracking id, read blocking from the account store; it both
            // excludes the user from the member list and finds the user's own record for ordering.
            val userId: String =
                App.accountStore.accountManifests.manifest().blockingGet().unsyncedRecord.trackingId
            // The event record is looked up under the manifest's own id; its title wins, then the
            // stored vault name, then an empty string.
            val event: MediaEvent? = manifest.getRecordById(manifest.manifestId) as MediaEvent?
            val title: String =
                (if (event != null) event.title else null) ?: SharingPrefs.getVaultName(
                    manifest.manifestId
                ) ?: ""
            val users: List<SharedAlbumUser> = SharedAlbum.getSharedUsers(manifest, userId)
            val size: Int = users.size
            // For users alice, bob and carol this gives "alice +2"; for one user only the name;
            // for none an empty string.
            val usernames: String =
                if (size == 0) "" else if (size != 1) users[0].username + " +" + (users.size - 1) else users[0].username
            val stats: ViewedStatsTracker.Stats = ViewedStatsTracker.getStats(manifest)
            // Sums unviewed items, names in the stats and comments; e.g. 2 items, 1 name and 0
            // comments give 3, which selects the plural updates string with count 3 and sets
            // hasUpdates.
            val numUnviewed: Int =
                stats.itemCount + stats.usernames.size + stats.commentCount
            // The current user's own member record supplies order; with no such record the order
            // is 0.
            val userActor: SharedVaultUser? =
                manifest.getRecordById(userId) as SharedVaultUser?
            return SharedAlbum(
                album = album,
                title = title,
                status = when {
                    numUnviewed > 0 -> context.getPluralString(PluralRes.shared_album_updates, numUnviewed, numUnviewed)
                    else -> context.formatLastModified(manifest)
                },
                usernames = usernames,
                users = users,
                hasUpdates = numUnviewed > 0,
                order = if (userActor != null) userActor.order else 0
            )
        }

        /**
         * Takes the largest timestamp over all records, seeded with 0, so an empty manifest or one
         * holding only untimed records yields 0.
         */
        fun latestTimestamp(manifest: MediaManifest): Long =
            manifest.recordsObservable.map { it.timestampOf }
                .reduce(0L) { l, r -> maxOf(l, r) }
                .blockingGet() ?: 0L

        /**
         * Multiplies by 1000 because Date takes milliseconds, so stored timestamps are treated as
         * seconds.
         */
        private fun Context.formatLastModified(manifest: MediaManifest): String =
            Date(latestTimestamp(manifest) * 1000).formatRelativeTime(
                this, ResourceIds.relative_time_now, ResourceIds.relative_time_yesterday, PluralRes.relative_time_minutes, PluralRes.relative_time_hours, PluralRes.relative_time_days
            )

        /**
         * Excludes the current user and inactive users, then orders by createdTime ascending.
         */
        private fun getSharedUsers(
            manifest: MediaManifest,
            userId: String
        ): List<SharedAlbumUser> =
            manifest.recordsObservable.ofType(SharedVaultUser::class.java)
                .filter { it.id != userId && it.isActive }
                .toList()
                .blockingGet()
                .sortedWith(SharedAlbumComparator())
                .map { SharedAlbumUser.fromRecord(it) }

        class SharedAlbumComparator : Comparator<SharedVaultUser> {
            override fun compare(left: SharedVaultUser, right: SharedVaultUser): Int =
                compareValues(left.createdTime, right.createdTime)
        }

        /**
         * Only SyncableItem and SharedVaultUser supply a time; any other record counts as 0 and
         * never raises the latest timestamp.
         */
        private val FieldRecord.timestampOf: Long
            get() =
                when (this) {
                    is SyncableItem -> this.createdTime
                    is SharedVaultUser -> this.createdTime
                    else -> 0
                }
    }
}
