/*
 * Runs an album password prompt. attachView loads the album by id into a field, and its second
 * callback closes the view. unlockAlbum checks the entered password: a match marks the album
 * unlocked, sets a screen result and closes, and a mismatch calls release.
 */
package unnamed

class AlbumPasswordPresenter2(private val albumId: String,
                              private val mediaRepository: AlbumRepository4,
                              private val albumPasswords: AlbumLockManager
) : BasePresenter2<Releasable4>() {
    private var album: Album2? = null

    override fun attachView(view: Releasable4) {
        super.attachView(view)
        mediaRepository.getAlbum(albumId)
                .subscribeSingleTrackedWithCallbacks(disposables, { next -> album = next }, {
                    view.close()
                })
    }

    fun unlockAlbum(password: String) {
        // Attempts made before the album has loaded are ignored.
        val album = album ?: return
        if (albumPasswords.checkPassword(album, password)) {
            albumPasswords.markUnlocked(album)
            enabler.setScreenResult(1016, 1016, null)
            view?.close()
        } else {
            view?.release()
        }
    }


}
