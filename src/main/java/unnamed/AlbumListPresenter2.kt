/*
 * Base presenter for an album list that forwards item and album events to the attached view, doing
 * nothing while no view is attached. A long press opens the gallery unless the album is
 * password-locked and not yet unlocked. In that case it asks the view for a password dialog, whose
 * callback runs confirmPassword to attempt the unlock. Loading, refreshing and selection handling
 * are left to subclasses.
 */
package unnamed

import android.content.DialogInterface
import android.view.View
import android.widget.EditText

abstract class AlbumListPresenter2 : BasePresenter<AlbumsView>(), EntryAdapter.ItemClickListener<Any>, EntryAdapter.ItemLongClickListener<Any>, AlbumHint.Listener, AlbumClickListener {
    abstract fun loadAlbums()
    abstract fun refresh()
    abstract fun onSelectionChanged()

    override fun onHintDismissed(hint: AlbumHint) {
        currentView()?.onHintRemoved(hint)
    }

    override fun onItemInfo(item: Any) {
        if (item is HintItem) {
            Tracker.instance.track(item.trackingEvent())
        }
    }

    override fun onAlbumClicked(view: View, album: Album) {
        currentView()?.onAlbumMenuClick(view, album)
    }

    override fun onAlbumLongClicked(view: View, album: Album) {
        // A locked album clears the pressed view's selected state and stops here, so the gallery
        // opens only after confirmPassword succeeds.
        if (album.isLockedWithPassword && !album.isUnlocked) {
            view.isSelected = false
            showPasswordDialog(view, album)
            return
        }
        currentView()?.openGallery(album.sortKey, album.folderId)
    }

    fun showPasswordDialog(view: View, album: Album) {
        currentView()?.showAlbumPasswordDialog { password, text, dialog ->
            confirmPassword(album, this, view, password, text, dialog)
        }
    }

    companion object {
        fun confirmPassword(album: Album, presenter: AlbumListPresenter2, view: View, password: String, field: EditText, dialog: DialogInterface) {
            if (album.unlock(password)) {
                dialog.dismiss()
                presenter.currentView()?.openGallery(album.sortKey, album.folderId)
                view.postInvalidate()
            } else {
                // A wrong password empties the field and leaves the dialog open for another try.
                field.setText("")
                presenter.currentView()?.showMessageResource(R.string.error_incorrect_password)
            }
        }
    }
}
