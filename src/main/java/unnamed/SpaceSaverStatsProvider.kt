/*
 * Extends the base analytics source properties with space-saver figures that come from three
 * reactive sources. Each source yields one value, zip combines them, and the results are written
 * into a mutable copy of the base map.
 */
package unnamed

import io.reactivex.Single
import io.reactivex.functions.Function3

class SpaceSaverStatsProvider(source: String, analytics: AnalyticsDispatcher, private val spaceSaver: SpaceSaverManager,
                              private val mediaRepository: AlbumRepository4) :
        AnalyticsTracker(source, analytics) {
    /**
     * Read each time the properties are built and reported under the "downgrade disabled" key.
     */
    var downgradeState = "none"

    override fun buildSourceProps(): Single<Map<String, Any?>> =
            super.buildSourceProps().map { it.toMutableMap() }.flatMap { map ->
                Single.zip(spaceSaver.observeSavedSize().firstOrError(), mediaRepository.chatList.map { it.count { it.backupState == BackupState.BACKED_UP } }, spaceSaver.countSpaceSavedFiles(),
                        Function3<Long, Int, Int, Map<String, Any?>> { bytesUncached, synced, saved ->
                            val type = if (bytesUncached > 0) "dl-wait" else "normal"
                            // Any bytes still to download, for example 1, mark the type as
                            // dl-wait, and zero gives normal.
                            map.put("type", type)
                            map.put("spacesaver_enabled", spaceSaver.isSpaceSaverEnabled())
                            map.put("spacesaved_items", saved)
                            map.put("synced_items", synced)
                            map.put("bytes to download", bytesUncached)
                            map.put("downgrade disabled", downgradeState)
                            map
                        })
            }

    companion object
}
