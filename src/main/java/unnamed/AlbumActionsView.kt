/*
 * Declares the calls a presenter makes to drive an album screen: loading, empty and refresh
 * states, album details and option, share, rename or password dialogs, sync errors and status,
 * premium upsells, deletion, space saved and closing.
 */
package unnamed

import androidx.annotation.StringRes

interface AlbumActionsView : MvpView {

    fun showLoading()

    fun hideProgress()

    fun showEmptyState()

    fun showAlbumDetails(album: Album?)

    fun showAlbumOptions(album: Album)

    fun showAlbumShare(album: Album)

    fun showAlbumRename(album: Album)

    fun showAlbumPasswordPrompt(albumId: String)

    fun showSyncError()

    fun setRefreshing(status: Boolean)

    fun showFeatureUpsell(feature: PremiumFeature2)

    fun setToggleInProgress(isToggleInProgress: Boolean)

    /**
     * type must be a string resource id, shown along with the album.
     */
    fun showAlbumMessage(@StringRes type: Int, album: Album)

    fun showAlbumDeleted()

    fun showSpaceSaved(spaceSaved: Long)

    fun closeView()

    fun showInsufficientSpace(bytesRequired: Long, from: String)

    fun setSyncStatus(status: Boolean)
}
