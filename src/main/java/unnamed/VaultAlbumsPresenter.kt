/*
 * Presents the albums of one vault. On attach it shows the repository albums that pass canJoin,
 * each paired with its lock state, and it routes clicks and picker navigation.
 */
package unnamed

import io.reactivex.Observable

class VaultAlbumsPresenter(
    private val vaultType: DecoyMode,
    private val mediaRepository: AlbumRepository4,
    private val albumPasswords: AlbumLockManager
) : BasePresenter2<PvScreenView>(), AlbumAdapterListener {

    override fun attachView(view: PvScreenView) {
        super.attachView(view)

        val observable: Observable<List<Album2>> = mediaRepository.observeVaultAlbums(vaultType)
            .map { albums ->
                albums.filter(Album2::canJoin)
            }

        // Each emitted list replaces the shown albums; the last flag of every item is false.
        observable.subscribeTracked(disposables) { albums: List<Album2> ->
            view.showAlbums(albums.map { album ->
                AlbumItem2(album, albumPasswords.hasPassword(album), album.isShared, false)
            })
        }
    }

    /** Asks the server for the vault's albums again; the list follows from the repository. */
    fun refresh() {
        mediaRepository.syncAlbums().subscribeTracked(disposables)
    }

    fun openPicker() {
        navigator.navigateTo(AddAlbumScreen(vaultType))
    }

    override fun onAlbumClicked(album: Album2) {
        // Shared albums need the user's confirmation before the unlock screen opens; others open
        // it directly.
        if (album.isShared) {
            view?.confirmUnlock { view?.showUnlockAlbum(album) }
        } else {
            view?.showUnlockAlbum(album)
        }
    }
}
