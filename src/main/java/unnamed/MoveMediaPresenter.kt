/*
 * Drives a screen that copies a fixed set of media files from one album into another chosen album.
 * attachView starts two tracked subscriptions: one keeps the list of eligible target albums
 * current, the other loads the files by id. mediaFiles is filled only when that load completes,
 * and onAlbumClicked copies whatever it holds at that moment. The view is asked to close when
 * there is nothing to move.
 */
package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Single

class MoveMediaPresenter(private val sourceAlbumId: String,
                         private val mediaFileIds: List<String>,
                         private val mediaRepository: AlbumRepository4,
                         private val albumPasswords: AlbumLockManager,
                         private val analytics: AnalyticsDispatcher) : BasePresenter2<AlbumMoveView>(), AlbumAdapterListener {

    private val mediaFiles: MutableList<MediaFile> = mutableListOf()
    /**
     * Stays null until the first album emission, then holds that emission's ids as the baseline
     * for spotting albums added later.
     */
    private var knownAlbumIds: List<String>? = null
    /**
     * Rebuilt on every later emission: with baseline [a, b] and a later list [a, b, c], this
     * becomes {c}.
     */
    private var newAlbumIds: Set<String> = setOf()

    override fun attachView(view: AlbumMoveView) {
        super.attachView(view)
        // close does not return from here, so both subscriptions below still start.
        if (mediaFileIds.isEmpty()) view.close()

        RxUtils2.subscribeObservableNextTracked(this.mediaRepository.observeVaultAlbums(mediaRepository.vaultType2), disposables) { albums ->
            val otherAlbums = albums.filter { it.id != sourceAlbumId && it.canJoin() }
            if (knownAlbumIds == null) {
                knownAlbumIds = otherAlbums.map { it.id }
            } else {
                // Albums that appeared after the first emission
                newAlbumIds = otherAlbums.map { it.id }.filter { knownAlbumIds?.contains(it) == false }.toSet()
            }
            view.showAlbums(otherAlbums.map { album -> AlbumItem2(album, albumPasswords.isLocked(album), album.isShared, false) })
        }

        // fromCallable defers the lookups until this subscription starts.
        RxUtils2.subscribeSingleTracked(loadMediaFilesAsync(mediaFileIds), disposables) { mediaFiles ->
            if (mediaFiles.isEmpty()) view.close()

            this.mediaFiles.clear()
            this.mediaFiles.addAll(mediaFiles)

            view.showMediaFiles(mediaFiles)
        }
    }

    fun showAlbumPicker() {
        val screen = AddAlbumScreen(mediaRepository.vaultType2)
        navigator.navigateTo(screen)
    }

    private fun loadMediaFilesAsync(mediaFileIds: List<String>): Single<List<MediaFile>> = Single.fromCallable { loadMediaFiles(mediaFileIds) }

    /**
     * Ids with no matching file are dropped, so the result can be shorter than the ids or empty.
     */
    private fun loadMediaFiles(mediaFileIds: List<String>): List<MediaFile> = mediaFileIds.map { id -> mediaRepository.findMediaFile(id) }.filterNotNull()

    override fun onAlbumClicked(album: Album2) {
        // Shared albums copy only after the user confirms, through shareMediaWithAlbum.
        if (album.isShared) {
            view?.confirmMove { shareMediaWithAlbum(album) }
            return
        }

        // True when the target album showed up after the first album list this presenter received.
        val previouslyAdded = album.id in newAlbumIds
        RxUtils2.subscribeSingleTracked(mediaRepository.copyFilesToAlbum(mediaFiles, album), disposables) {
            view?.showMoveResult(1003, album, mediaFiles, previouslyAdded)
            analytics.dispatchEvent(AnalyticsEvents.moveItems, mapOf("is shared" to false))
        }
    }

    private fun shareMediaWithAlbum(album: Album2) {
        // Unlike the unshared path, always reports previouslyAdded as false and tags analytics as
        // shared.
        RxUtils2.subscribeSingleTracked(mediaRepository.copyFilesToAlbum(mediaFiles, album), disposables) {
            view?.showMoveResult(1003, album, mediaFiles, false)
            analytics.dispatchEvent(AnalyticsEvents.moveItems, mapOf("is shared" to true))
        }
    }

}
