/*
 * Runs the trash screen. On attach it stamps the last trash view time, shows premium status from
 * the account manifest and starts streaming media files into trashFiles. Deletion first asks the
 * view for confirmation, then counts the files and tracks an analytics event. Moves open a
 * move-to-album screen with request code 1002, whose result comes back through onActivityResult.
 * Each Rx subscription is tracked in disposables.
 */
package unnamed

import io.reactivex.disposables.Disposable

class TrashPresenter(
    private val accountManifests: AccountManifestLoader,
    private val mediaRepository: AlbumRepository4,
    private val analytics: AnalyticsDispatcher
) : BasePresenter2<FilesView>(), SelectionCallbacks<MediaGalleryItem> {

    /**
     * Holds the live media stream, so observeTrashFiles can dispose it before subscribing again
     * and two streams never write trashFiles.
     */
    private var trashSubscription: Disposable? = null

    /**
     * Replaced on each stream emission and read by deleteAllTrash and moveAllToAlbum. It stays
     * empty until the first emission.
     */
    private var trashFiles = listOf<MediaGalleryItem>()
    private var selectedFiles = listOf<MediaGalleryItem>()

    override fun start() {
        super.start()

        analytics.trackEventSimple(AnalyticsEvents.viewTrash)
    }

    override fun attachView(view: FilesView) {
        super.attachView(view)

        // Each attach writes the current time to the album store for vaultType2.
        mediaRepository.getAlbumStore(mediaRepository.vaultType2)
            .lastTrashViewTime = System.currentTimeMillis()

        RxUtils2.subscribeSingleTracked(accountManifests.manifestV2Single(), disposables) {
            // Premium is shown only when the brand can buy premium and the loaded manifest has the
            // TRASH feature.
            view.setPremium(AppBrand.brand.canBuyPremium() && it.hasFeature(PremiumFeature2.TRASH))
        }

        observeTrashFiles()
    }

    fun deleteAllTrash() {
        // With no items nothing happens, so no confirmation dialog opens.
        if (trashFiles.isNotEmpty()) {
            confirmAndDelete(trashFiles, true)
        }
    }

    fun deleteItems(items: List<MediaGalleryItem>) {
        if (items.isNotEmpty()) {
            confirmAndDelete(items, false)
        }
    }

    fun requirePremium() {
        requirePremium(PremiumFeature2.TRASH)
    }

    fun moveAllToAlbum() {
        if (trashFiles.isNotEmpty()) {
            moveToAlbum(trashFiles)
        }
    }

    fun moveItemsToAlbum(items: List<MediaGalleryItem>) {
        if (items.isNotEmpty()) {
            moveToAlbum(items)
        }
        // Runs even for an empty list, so the selection is cleared either way.
        view?.clearSelection()
    }

    override fun onItemsSelected(selectedItems: List<MediaGalleryItem>) {
        selectedFiles = selectedItems
        view?.setSelectedCount(selectedItems.size)
    }

    /**
     * Returns true for the move request code and consumes the result even without a message. Any
     * other code returns false.
     */
    fun onActivityResult(requestCode: Int, data: Map<String, Any?>?): Boolean {
        // 1002 is the request code used by moveToAlbum
        if (requestCode == 1002) {
            val message = data?.get("MESSAGE") as? String
            // Missing or wrongly typed extras fall back to false and 0. For example, with no
            // MEDIA_COUNT the event reports count 0.
            val albumIsNew = data?.get("ALBUM_IS_NEW") as? Boolean ?: false
            val count = data?.get("MEDIA_COUNT") as? Int ?: 0
            message?.let {
                whenViewAttached { _ ->
                    val keys = mapOf(
                        "count" to count,
                        "move to new album" to albumIsNew
                    )
                    analytics.dispatchEvent(AnalyticsEvents.restoreTrash, keys)
                    view?.showMessage(it)
                }
            }

            return true
        }

        return false
    }

    fun onEditStarted() {
        view?.showLoadingState()
    }

    fun onEditFinished() {
        view?.hideProgress()
    }

    fun onSelectionCleared() {
        view?.showSelectionMenu()
    }

    fun restoreFromAccount() {
        RxUtils2.subscribeSingleTracked(accountManifests.manifestV2Single(), disposables) { account ->
            navigator.navigateTo(
                PaywallScreen(UpsellType.FEATURE, "TRASH", account.profileRecord.accountStatus)
            )
        }
    }

    fun confirmAndDelete(
        files: List<MediaGalleryItem>,
        all: Boolean
    ) {
        view?.clearSelection()
        view?.showEmptyState()

        // The rest runs only if the view calls this callback. The selection was already cleared
        // and the empty state shown before the prompt.
        view?.confirmDelete(files) {
            val mediaFiles = files.map { it.mediaFile }
            // The reported number is the repository's count rather than files.size, converted to
            // Int for the num property.
            RxUtils2.subscribeSingleTracked(mediaRepository.countFiles(mediaFiles), disposables) { count ->

                view?.clearSelection()

                // all is true only when called from deleteAllTrash, which picks the empty-trash
                // event. Calls from deleteItems pick permanent delete.
                val type = if (all) {
                    AnalyticsEvents.emptyTrash
                } else {
                    AnalyticsEvents.permanentDelete
                }

                analytics.trackEvent(type, "num" to count.toInt())
            }
        }
    }

    fun moveToAlbum(files: List<MediaGalleryItem>) {
        view?.clearSelection()
        view?.showEmptyState()

        val mediaFiles = files.map { it.mediaFile }
        val screen = MoveToAlbumScreen(mediaFiles, true)
        // 1002 must match the check in onActivityResult, which reads this screen's result extras.
        navigator.navigateForResult(screen, 1002)
    }

    override fun onSelectionModeChanged(isInSelectionMode: Boolean) {
        view?.setSelectionMode(isInSelectionMode)

        RxUtils2.subscribeSingleTracked(accountManifests.manifestV2Single(), disposables) {
            val isPremium = AppBrand.brand.canBuyPremium() && it.hasFeature(PremiumFeature2.TRASH)
            view?.run {
                if (isPremium && isInSelectionMode) {
                    showErrorState()
                } else if (isPremium && !isInSelectionMode) {
                    showNoFilesState()
                } else {
                    showErrorState()
                }
            }
        }
    }

    private fun observeTrashFiles() {
        // The property is copied to a local so the null check can smart-cast it.
        val subscription = trashSubscription
        if (subscription != null) {
            subscription.dispose()
            // It is also removed from disposables, so the container does not keep a disposed
            // entry.
            disposables.remove(subscription)
        }

        trashSubscription = RxUtils2.subscribeObservableNextTracked(
                mediaRepository.observeAllMediaFiles(mediaRepository.vaultType2),
                disposables
        ) { mediaFiles ->
            if (mediaFiles.isEmpty()) {
                trashFiles = emptyList()
                view?.showProgress()
            } else {
                // Each file is wrapped once, and the viewer items wrap those same gallery items,
                // so both lists have the same length and order.
                val items = mediaFiles.map { MediaGalleryItem(it) }

                val recentItems = items.map { item ->
                    FileMediaViewerItem(item)
                }

                trashFiles = items
                view?.showFiles(items)
                view?.showRecentItems(recentItems)
            }
        }
    }
}
