package com.galtetor.app.rewrite.albums

import com.galtetor.core.rewrite.media.model.MediaFile
import unnamed.Album2
import unnamed.CoverChange

/** The rewrite album cover screen as its presenter drives it. */
interface AlbumCoverView {
    fun setSwitchChecked(checked: Boolean)

    fun showPhotos(photos: Collection<MediaFile>, coverChange: CoverChange?)

    fun showAlbumTitle(album: Album2)
}
