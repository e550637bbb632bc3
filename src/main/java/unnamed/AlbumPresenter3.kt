/*
 * Loads one album when a view attaches and keeps it in memory. When a password is checked, it sets
 * that password as the album's lock, reports an analytics event and closes the view. checkPassword
 * does nothing until the album has loaded.
 */
package unnamed

class AlbumPresenter3(
    val albumId: String,
    val mediaRepository: AlbumRepository4,
    val albumPasswords: AlbumLockManager,
    val analytics: AnalyticsDispatcher
) : BasePresenter2<ClosableResource2>() {
    var currentAlbum: Album2? = null

    override fun attachView(view: ClosableResource2) {
        super.attachView(view)

        mediaRepository.getAlbum(albumId)
            .subscribeSingleTracked(disposables, ::storeAlbum)
    }

    private fun storeAlbum(album: Album2) {
        currentAlbum = album
    }

    fun checkPassword(input: String) {
        currentAlbum?.let { album ->
            albumPasswords.setPassword(album, input)
                .subscribeTracked(disposables) {
                    reportShareAndClose(album)
                }
        }
    }

    private fun reportShareAndClose(album: Album2) {
        analytics.dispatchEvent(AnalyticsEvents.enabledAlbumLock, mapOf(
            "from" to "album",
            "is shared" to album.isShared
        ))

        view?.close()
    }
}
