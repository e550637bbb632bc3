package unnamed

import android.content.Context

/**
 * The legacy album cover screen (SetAlbumCoverActivity) as its presenter drives it: the album's
 * media to pick from, the selected cell and whether custom covers are switched on.
 */
interface AlbumCoverView : BaseView {
    /** Selects the cell at [newIndex], else the media or icon with key [newId]; neither clears it. */
    fun selectItem(newIndex: Int? = null, newId: String? = null)

    fun setTitle(title: String)

    fun showMedia(media: List<DownloadTask>?)

    fun setSelectAllChecked(status: Boolean)

    fun finish()

    fun <T> runInContext(action: Context.() -> T): T
}
