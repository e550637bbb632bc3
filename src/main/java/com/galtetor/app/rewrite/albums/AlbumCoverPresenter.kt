package com.galtetor.app.rewrite.albums

import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import unnamed.Album2
import unnamed.AlbumItemsAdapter
import unnamed.AlbumRepository4
import unnamed.BasePresenter
import unnamed.BatchedQueryResult
import unnamed.IconType
import unnamed.ImageDisplayMode
import unnamed.completableTracked
import unnamed.subscribeTracked

/**
 * Sets a rewrite album's cover: one of its files, or a folder icon while the folder icon switch is
 * on. Turning the switch off goes back to the album's latest file.
 */
class AlbumCoverPresenter(
    private val albumId: String,
    private val albumRepository: AlbumRepository4
) : BasePresenter<AlbumCoverView>(), AlbumItemsAdapter.Listener {

    private var album: Album2? = null

    override fun attachView(view: AlbumCoverView) {
        super.attachView(view)
        Observable.combineLatest(albumRepository.observeAlbum(albumId), albumRepository.getAlbumFiles(albumId),
            BiFunction { album: Album2, files: BatchedQueryResult<MediaFile> -> album to files.items })
            .subscribeTracked(disposables) { (album, files) ->
                this.album = album
                view.showAlbumTitle(album)
                view.setSwitchChecked(album.cover?.type == ImageDisplayMode.ICON)
                view.showPhotos(files, album.cover)
            }
    }

    /** The switch flips between the first album icon and the latest file. */
    fun onFolderIconClicked() {
        val album = album ?: return
        if (album.cover?.type == ImageDisplayMode.ICON) {
            setCover(ImageDisplayMode.FILE, null)
        } else {
            setCover(ImageDisplayMode.ICON, IconType.entries.first().key)
        }
    }

    override fun onIconSelected(icon: IconType) = setCover(ImageDisplayMode.ICON, icon.key)

    override fun onPhotoSelected(mediaFile: MediaFile) = setCover(ImageDisplayMode.FILE, mediaFile.id)

    private fun setCover(type: ImageDisplayMode, coverId: String?) {
        albumRepository.setAlbumCover(albumId, type, coverId).completableTracked(disposables) {}
    }
}
