package unnamed

import io.reactivex.Observable

/** Where an import picks from: its albums, the items of one album, and the task that copies an item into the vault. */
interface AlbumSource {
    fun observeAlbums(): Observable<LockableContainer>

    /** The items of the album named [filterByKey]; all items when null. */
    fun observeItems(filterByKey: String? = null): Observable<ImageSource>

    fun createEntry(targetManifestId: String, targetFolderId: String, item: ImageSource): BaseTask
}
