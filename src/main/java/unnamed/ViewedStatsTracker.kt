/*
 * Counts what changed in a manifest since it was last viewed: records from other users, newly
 * joined active members and new comments. getStats reads the stored last-viewed time and passes it
 * to collectStats, which blocks while iterating every record. Last-viewed times live in shared
 * preferences under a per-manifest key.
 */
package unnamed

import android.content.Context
import com.galtetor.app.App

object ViewedStatsTracker {
    data class Stats(
            val usernames: Set<String>,
            val itemCount: Int,
            val commentCount: Int
    ) {
        /**
         * Counts of zero or below are treated as nothing new.
         */
        fun isEmpty(): Boolean {
            return usernames.isEmpty() && itemCount <= 0 && commentCount <= 0
        }

        companion object {
            fun empty(): Stats {
                return Stats(usernames = emptySet(), itemCount = 0, commentCount = 0)
            }
        }
    }

    /**
     * Reading the last-viewed time may store the current time on a first visit before counting.
     */
    fun getStats(
            manifest: MediaManifest,
            trackingId: String = App.accountStore.manifestRepository().manifestV2Single().blockingGet().unsyncedRecord.trackingId,
            context: Context = App.instance
    ): Stats {
        val lastViewedTimeStamp = getLastViewed(manifest.manifestId, context)
        return collectStats(manifest = manifest, lastViewTs = lastViewedTimeStamp, trackingId = trackingId)
    }

    /**
     * Sums up the counts by manifest without caching.
     */
    fun collectStats(
            manifest: MediaManifest,
            trackingId: String = App.accountStore.manifestRepository().manifestV2Single().blockingGet().unsyncedRecord.trackingId,
            lastViewTs: Long = -1
    ): Stats {
        // With the default lastViewTs of -1, any record whose createdTime is above -1 counts as
        // new.
        var itemCount = 0
        var commentCount = 0
        val usernames = HashSet<String>()

        // Blocks the calling thread until the records observable completes.
        val items = manifest.recordsObservable.blockingIterable()

        for (item in items) {
            when (item) {
                is AlbumRecord -> {
                    // Example: lastViewTs 100, an album by another user created at 150 adds 1,
                    // while one created at 90 adds 0.
                    itemCount += if (item.owner != trackingId && item.createdTime > lastViewTs) {
                        1
                    } else {
                        0
                    }
                }
                is SharedVaultUser -> {
                    // Collecting into a set means a username appearing in several records is
                    // counted once.
                    if (item.isActive && item.id != trackingId && item.createdTime > lastViewTs) {
                        usernames += item.username
                    }
                }
                is CommentedItem -> {
                    if (item.owner != trackingId) {
                        // A handler's own commentsLastViewed overrides the manifest-wide time for
                        // this item's comments.
                        val lastViewedTs = item.findHandler()?.commentsLastViewed ?: lastViewTs
                        commentCount += if (item.createdTime > lastViewedTs) {
                            1
                        } else {
                            0
                        }
                    }
                }
            }
        }

        return Stats(usernames = usernames, itemCount = itemCount, commentCount = commentCount)
    }

    fun getLastViewed(manifestId: String, context: Context): Long {
        val prefs = context.sharedPreferences("com.getkeepsafe.vaultchanges")
        val timestamp = prefs.getLong(lastViewedKey(manifestId))
        return when (timestamp) {
            // A stored 0 is treated as unset: the current time in seconds is saved and returned,
            // so on a first visit only records with a later createdTime count.
            0L -> {
                // no timestamp stored yet: store the current time and use it
                val now = System.currentTimeMillis() / 1000
                setLastViewed(manifestId, now)
                now
            }
            else -> {
                timestamp
            }
        }
    }

    /**
     * Timestamps are seconds, not milliseconds; apply writes the preference asynchronously.
     */
    fun setLastViewed(manifestId: String, timestamp: Long = System.currentTimeMillis() / 1000, context: Context = App.instance) {
        val editor = context.sharedPreferences("com.getkeepsafe.vaultchanges").edit()
        editor.putLong(lastViewedKey(manifestId), timestamp)
        editor.apply()
    }

    /**
     * For manifestId "abc" this yields "v_abc_last_viewed".
     */
    fun lastViewedKey(manifestId: String) = "v_${manifestId}_last_viewed"
}
