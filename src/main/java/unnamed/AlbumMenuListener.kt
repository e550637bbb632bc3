package unnamed

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

/** Builds and handles the overflow menu of one album in a list. */
interface AlbumMenuListener {
    fun onCreateAlbumMenu(album: Album2, menuInflater: MenuInflater, menu: Menu)

    fun onAlbumMenuItemSelected(album: Album2, item: MenuItem): Boolean
}
