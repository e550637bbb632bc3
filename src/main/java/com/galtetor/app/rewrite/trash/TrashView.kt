/*
 * Lists what TrashPresenter asks of the screen: loading, empty and list states, counts per kind,
 * the selection action mode, the album sheet for moving and the delete confirmations.
 */
package com.galtetor.app.rewrite.trash

import com.galtetor.core.rewrite.media.model.MediaFile
import unnamed.Album2
import unnamed.DisplayType
import unnamed.MediaGalleryItem

/** The rewrite trash screen as its presenter drives it. */
interface TrashView {
    fun showEmptyTrashConfirmation()

    fun setListVisible(visible: Boolean)

    /** Shows the trash itself instead of the upgrade prompt. */
    fun showSecondFlipperView()

    fun setSelectedCount(count: Int)

    fun showAlbums(albums: MutableList<Album2>)

    fun hideAlbumSheet()

    fun setDisplayTypeMenuVisible(visible: Boolean)

    fun showLoading()

    fun showDeleted(count: Int)

    fun showEmpty()

    fun showAlbumExists()

    fun clearSelection()

    fun selectAll()

    fun setSelectionEnabled(enabled: Boolean)

    fun hideEmptyState()

    fun showFiles(mediaFiles: MutableList<MediaGalleryItem>)

    fun setEmptyTrashVisible(visible: Boolean)

    fun showDeleteConfirmation(itemCount: Int)

    fun showStatistics(images: Int, videos: Int, other: Int)

    fun setDisplayType(displayType: DisplayType)

    fun endSelection()

    fun startSelection()

    fun close()

    fun showMoved(selectedCount: Int, album: Album2)

    /**
     * Read again when a move or delete is confirmed, so it must still hold the chosen files at
     * that point.
     */
    fun getSelectedFiles(): List<MediaFile>
}
