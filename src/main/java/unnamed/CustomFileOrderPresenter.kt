/*
 * Loads an album's files once, shows them for manual reordering and saves whatever order the view
 * reports. On attach it waits for the first complete batched result, wraps its items as gallery
 * items and enables sharing only if there are any. Saving adds the view's files to the album, then
 * switches the album to custom file ordering, and closes the view once both finish.
 */
package unnamed

class CustomFileOrderPresenter(
    private val albumId: String,
    private val albumSorting: ImportSortOrder,
    private val mediaRepository: AlbumRepository4,
    private val tooltipManager: TooltipManager
) : BasePresenter2<SharedFilesView>() {

    override fun attachView(view: SharedFilesView) {
        super.attachView(view)
        // Sharing stays off until a complete, non-empty result arrives.
        view.setSharingEnabled(false)

        // The filter drops partial batches, and firstOrError keeps only the first complete result,
        // so the list is shown once and later changes are not applied.
        val fileObserver = mediaRepository.getAlbumFiles(albumId, albumSorting)
            .filter { isCompleteResult(it) }
            .firstOrError()

        RxUtils2.subscribeSingleTracked(fileObserver, disposables) { result ->
            val galleryItems = mutableListOf<MediaGalleryItem>()
            galleryItems.addAll(result.resultItems.map { MediaGalleryItem(it) })

            if (galleryItems.isNotEmpty()) {
                view.showFiles(galleryItems)
                view.setSharingEnabled(true)
            } else {
                // An empty result leaves the view in its progress state.
                view.showProgress()
                view.setSharingEnabled(false)
            }
        }

        tooltipManager.markDismissed("custom_file_order", "custom file order presenter")
    }

    fun saveCustomOrder() {
        // Nothing is saved if no view is attached.
        val files = view?.getFiles() ?: return
        val mediaFiles = files.map { galleryItem -> galleryItem.mediaFile }

        // andThen starts setSortOrder only after addFilesToAlbum completes, so a failed add leaves
        // the album's sort order unchanged.
        val saveCompletable = mediaRepository.addFilesToAlbum(albumId, mediaFiles).andThen(
            mediaRepository.setSortOrder(albumId, ImportSortOrder.BY_CUSTOM_FILE_ORDER))

        RxUtils2.subscribeCompletableTracked(saveCompletable, disposables) {
            view?.close()
        }
    }

    companion object {
        private fun isCompleteResult(result: BatchedQueryResult<*>) = result.resultType == CompletionState.COMPLETE
    }
}
