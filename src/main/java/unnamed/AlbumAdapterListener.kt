package unnamed

/** Hears the album grid: an album tapped, or the albums dragged into a new order. */
interface AlbumAdapterListener {
    fun onAlbumClicked(album: Album2)

    /** Lists that don't reorder keep the order they have. */
    fun onAlbumsReordered(albums: List<Album2>) {}
}
