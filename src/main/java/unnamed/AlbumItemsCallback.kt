/*
 * Forwards each loaded album item list to MainPresenter.onAlbumItemsLoaded() through a cast
 * receiver.
 */
package unnamed

class AlbumItemsCallback(private val receiver: Any): Function1<List<AlbumItem2>, Unit> {
    public override fun invoke(albumItems: List<AlbumItem2>) {
        (this.receiver as MainPresenter).onAlbumItemsLoaded(albumItems)
    }
}
