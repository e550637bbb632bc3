package unnamed

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.annotation.StringRes

interface AlbumsView : ContextIntentRunner {

    val data: List<Album>

    fun showSharedAlbum(album: SharedAlbum)
    fun showSharedAlbums(albums: List<SharedAlbum>?)
    fun showEmptyState()
    fun showAlbums(albums: List<Album>?)
    fun clearList()
    /**
     * Albums are addressed by manifest id plus album id.
     */
    fun showAlbumLink(manifestId: String, albumId: String)
    fun showAlbumDetails(album: Album)
    fun showMessage(@StringRes message: Int)
    fun showMessage(message: String)
    /**
     * The listener receives the entered text, the field, and the dialog, which may be null.
     */
    fun showPasswordDialog(listener: KotlinFunction3<String?, EditText, DialogInterface?, Unit>)

    fun showRenameDialog(listener: KotlinFunction3<String?, EditText, DialogInterface?, Unit>)
    fun showAlbumMenu(view: View, album: Album)
    fun showHint(hint: AlbumHint)
    fun showDeleteDialog(manifestId: String, albumId: String)
    fun showRatingPrompt(ratingManager: RatingPromptManager)
    fun showAlbumOptions(manifestId: String, albumId: String)
    fun updateSharedAlbum(manifestId: String, model: SharedAlbum)
}
