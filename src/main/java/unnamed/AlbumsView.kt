package unnamed

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.annotation.StringRes

interface AlbumsView : ContextIntentRunner {

    val data: List<Album>

    fun onAlbumAdded(album: SharedAlbum)
    fun showSharedAlbums(albums: List<SharedAlbum>?)
    fun showConfirmDialog()
    fun showAlbums(albums: List<Album>?)
    fun onImportExport()
    /**
     * Albums are addressed by manifest id plus album id.
     */
    fun onAlbumChanged(manifestId: String, albumId: String)
    fun addAlbumItem(album: Album)
    fun showMessageResource(@StringRes message: Int)
    fun showMessage(message: String)
    /**
     * The listener receives the entered text, the field, and the dialog.
     */
    fun showRenameDialogWithHint(listener: TriFunction<String, EditText, DialogInterface, Unit>)

    fun showRenameDialog(listener: TriFunction<String, EditText, DialogInterface, Unit>)
    fun onAlbumMenuClick(view: View, album: Album)
    fun onHintRemoved(hint: AlbumHint)
    fun onAlbumRemoved(manifestId: String, albumId: String)
    fun showRatingPrompt(ratingManager: RatingPromptManager)
    fun openGallery(manifestId: String, albumId: String)
    fun onAlbumUpdated(manifestId: String, model: SharedAlbum)

    fun startActivity(block: Context.() -> Intent) = launchIntent { it.block() }
}
