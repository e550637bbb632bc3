/*
 * Shows the albums of one vault type. On attach it subscribes to the repository, filters the
 * albums and pushes AlbumItem2 rows to the view. Clicking an album sets a screen result carrying
 * its id and closes the view. Locked albums go through an unlock screen first.
 */
package unnamed

import android.os.Bundle

class VaultAlbumPresenter(
    private val vaultType: DecoyMode,
    private val albumFilter: AlbumFilter,
    private val mediaRepository: AlbumRepository4,
    private val albumPasswords: AlbumLockManager
    ) : BasePresenter2<AlbumListView3>(), AlbumAdapterListener {
    override fun attachView(view: AlbumListView3) {
        super.attachView(view)
        // Each emission replaces the whole shown list, and the lock flag is read per album at
        // emission time.
        mediaRepository.observeVaultAlbums(vaultType).subscribeTracked(disposables) { albums ->
            view.showAlbums(albums.filter(albumPredicate).map { AlbumItem2(it, albumPasswords.isLocked(it), false, false) })
        }
    }

    fun navigateToVault() {
        enabler.navigateTo(AddAlbumScreen(vaultType))
    }

    private val albumPredicate: (Album2) -> Boolean = { album: Album2 ->
        when (albumFilter) {
            AlbumFilter.SHARING_ELIGIBLE -> album.isVisibleItem()
            AlbumFilter.NONE -> true
        }
    }

    override fun onAlbumClicked(album: Album2) {
        val openAlbum = {
            val args = Bundle()
            args.putString("ALBUM_ID", album.id)
            enabler.setScreenResult(1017, 1017, args)
        }

        if (albumPasswords.isLocked(album)) {
            // Open the album only after the unlock screen reports success
            enabler.addResultListener(1016) { requestCode: Int, _: Bundle? ->
                if (requestCode == 1016) {
                    openAlbum()
                    view?.close()
                }
            }
            // The listener is registered before navigation, so it is already waiting when the 1016
            // reply comes back.
            enabler.navigateForResult(PvScreenUnlockAlbum(album), 1016)
        } else {
            openAlbum()
            view?.close()
        }
    }
}
