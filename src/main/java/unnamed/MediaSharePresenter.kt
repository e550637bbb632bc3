/*
 * Presenter that loads a fixed list of media files by id when a view attaches, shows them as
 * viewer items, and handles removal and rotation for single files. Subscriptions go into the
 * inherited disposables, so they are tied to the presenter's lifetime. Removal is a chain of
 * steps: the view confirms, the repository counts matching files for its vault type, and only then
 * are analytics sent and the view told.
 */
package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile

class MediaSharePresenter(private val mediaFileIds: List<String>,
                          private val mediaRepository: AlbumRepository4,
                          private val analytics: AnalyticsDispatcher
) : BasePresenter2<MediaView>() {

    override fun attachView(view: MediaView) {
        super.attachView(view)

        disposables.add(mediaRepository.getMediaFilesById(mediaFileIds).subscribeObservable { onMediaFilesLoaded(view, it) })
    }

    private fun onMediaFilesLoaded(view: MediaView, media: List<MediaFile>) {
        // If none of the requested ids yields a file, the view closes rather than showing an empty
        // list.
        if (media.isEmpty()) {
            view.close()
        } else {
            // Presized to the result count, since each file becomes exactly one item.
            val items = ArrayList<FileMediaViewerItem>(media.size)
            for (mediaFile in media) {
                items.add(FileMediaViewerItem(MediaGalleryItem(mediaFile = mediaFile)))
            }
            view.showItems(items)
        }
    }

    fun confirmRemoval(media: MediaFile) {
        getView()?.requestConfirmation(media) { onRemoveConfirmed(media) }
    }

    private fun onRemoveConfirmed(media: MediaFile) {
        // Runs only after the view's confirmation callback fires, so a cancelled prompt changes
        // nothing.
        mediaRepository.countMatchingFiles(listOf(media), mediaRepository.vaultType2)
                .subscribeSingleTracked(disposables) { trackRemoval(media, it) }
    }

    private fun trackRemoval(media: MediaFile, moved: Int) {
        analytics.dispatchEvent(AnalyticsEvents.moveToTrash, mapOf(
                "count" to 1,
                "is shared" to media.isShared))
        getView()?.showMedia(media)
    }

    fun rotateMedia(media: MediaFile) {
        analytics.trackEventSimple(AnalyticsEvents.rotateImage)
        // Each call subtracts 90 from the stored rotation before normalizing; for example, 180
        // becomes 90.
        val nextRotation = (media.rotation - 90).normalizeAngle()
        mediaRepository.rotateMediaFile(media, nextRotation).subscribeCompletableOnMain()
    }

}
