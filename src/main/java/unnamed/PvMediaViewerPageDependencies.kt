/*
 * Bundles five collaborators, from media download to screen lock, into one value with structural
 * equality.
 */
package unnamed

data class PvMediaViewerPageDependencies(
        val mediaSyncManager: MediaDownloadManager,
        val spaceSaverRepository: SpaceSaverRepository,
        val mediaStorage: MediaStorage,
        val connectivity: ConnectivityObserver,
        val screenOn: SystemLockComponent)
