package unnamed

/**
 * The receiver must be a MainPresenter, or invoke throws ClassCastException.
 */
class AlbumItemsCallback(private val receiver: Any): Function1<List<AlbumItem>, Unit> {
    public override fun invoke(albumItems: List<AlbumItem>) {
        (this.receiver as MainPresenter).onAlbumItemsLoaded(albumItems)
    }
}
