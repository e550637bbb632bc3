package unnamed

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.annotation.StringRes

/** The legacy album list (AlbumListFragment) as its presenters drive it. */
interface AlbumsView : ContextIntentRunner {

    /** The albums shown, private and shared. */
    fun getData(): List<Album>

    fun showAlbums(albums: List<Album>?)

    fun showSharedAlbums(albums: List<SharedAlbum>?)

    fun addAlbumItem(album: Album)

    fun onAlbumAdded(album: SharedAlbum)

    /**
     * Albums are addressed by manifest id plus album id.
     */
    fun onAlbumChanged(manifestId: String, albumId: String)

    fun onAlbumUpdated(manifestId: String, model: SharedAlbum)

    fun onAlbumRemoved(manifestId: String, albumId: String)

    fun openGallery(manifestId: String, albumId: String)

    fun onAlbumMenuClick(view: View, album: Album)

    fun showMessage(message: String)

    fun showMessageResource(@StringRes message: Int)

    /**
     * The listener receives the entered name, the field and the dialog.
     */
    fun showNewAlbumDialog(listener: TriFunction<String, EditText, DialogInterface, Unit>)

    /** Asks for an album's password. */
    fun showAlbumPasswordDialog(listener: TriFunction<String, EditText, DialogInterface, Unit>)

    fun showConfirmDialog()

    fun onHintRemoved(hint: AlbumHint)

    fun showRatingPrompt(ratingManager: RatingPromptManager)

    fun onImportExport()

    fun startActivity(block: Context.() -> Intent) = launchIntent { it.block() }
}
