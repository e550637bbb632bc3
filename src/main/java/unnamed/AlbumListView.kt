/*
 * Declares what an album list screen must do, bound to fragment lifecycle events: show loading,
 * empty and placeholder states, albums, album options and messages, take text-input dialog
 * callbacks, and toggle the FAB.
 */
package unnamed

import android.content.DialogInterface
import android.widget.EditText
import androidx.annotation.StringRes

interface AlbumListView : LifecycleBinder<FragmentLifecycleEvent> {
    fun showLoading()
    fun hideLoading()
    fun showAlbums(albums: List<Any>)
    fun showEmpty()
    fun showAlbumOptions(album: LockableContainer)
    fun showMessage(@StringRes message: Int)
    fun setTextInputListener(listener: TriFunction<String, EditText, DialogInterface, Unit>)
    fun showPlaceholder()
    fun setFabVisible(isVisible: Boolean)
    fun refreshAlbums()
}
