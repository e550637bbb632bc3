/*
 * Shows the albums that have no password so the user can pick some and lock them all with one
 * password. Attaching a view subscribes to the repository's albums, drops those the lock manager
 * already protects, wraps each one in an item model and passes the list to the view.
 * requestPasswordForAlbums asks the view for the password and sets it on every selected album in
 * parallel. Only after all of them complete does it log an analytics event and close the view. All
 * subscriptions go into the inherited disposables.
 */
package unnamed

import io.reactivex.Completable

class AlbumSelectionPresenter(
    private val mediaRepository: AlbumRepository4,
    private val albumPasswords: AlbumLockManager,
    private val analytics: AnalyticsDispatcher,
) : BasePresenter2<AlbumView>(), SelectionCallbacks<Any?> {

    override fun onSelectionModeChanged(isInSelectionMode: Boolean) = Unit

    override fun onItemsSelected(selectedItems: List<Any?>) {
        view?.setItemCount(selectedItems.size)
        // Actions are disabled whenever the selection is empty, for example after the last item is
        // deselected.
        view?.setActionsEnabled(selectedItems.isNotEmpty())
    }

    override fun attachView(view: AlbumView) {
        super.attachView(view)

        mediaRepository.observeAlbums(mediaRepository.vaultType2)
            .map(::filterOutProtected)
            .map(::toItemModels)
            .subscribeObservableNextTracked(disposables) { showAlbums(view, it) }
    }

    private fun filterOutProtected(items: List<Album2>): List<Album2> {
        // Protected albums are removed before mapping, so they never reach the view.
        return items.filterTo(ArrayList(items.size)) { !albumPasswords.hasPassword(it) }
    }

    private fun toItemModels(albums: List<Album2>): List<AlbumItem2> {
        return albums.map { AlbumItem2(it, false, it.isShared(), false) }
    }

    private fun showAlbums(view: AlbumView, items: List<AlbumItem2>) {
        view.showAlbumItems(items)
    }

    fun requestPasswordForAlbums(selectedAlbums: List<Album2>) {
        view?.fetchTitle { password ->
            Completable.merge(selectedAlbums.map { albumPasswords.setPassword(it, password) })
                .subscribeCompletableTracked(disposables, onComplete = {
                    reportSharedStateAndClose(selectedAlbums)
                })
        }
    }

    private fun reportSharedStateAndClose(selectedAlbums: List<Album2>) {
        // The event reports true if at least one selected album is shared.
        val isShared = selectedAlbums.any { it.isShared() }
        analytics.dispatchEvent(AnalyticsEvents.enabledAlbumLock, mapOf("from" to "settings", "is shared" to isShared))
        view?.close()
    }

    fun closeView() {
        view?.hideProgress()
    }
}
