/*
 * Turns a media manifest into streams for importing. Albums come from the manifest on a background
 * scheduler, with trash folders dropped. Items are emitted for one album key. Import tasks are
 * built against the manifest's id, which the task builder reads by blocking on the manifest
 * Single.
 */
package unnamed

import android.content.Context
import com.galtetor.app.App
import io.reactivex.Observable
import io.reactivex.Single

class DeviceAlbumSource(
    val context: Context = App.instance,
    val manifest: Single<MediaManifest> = App.session.mediaManifests().getDefaultManifest(),
) : AlbumSource {
    override fun observeAlbums(): Observable<Album3> =
        manifest.subscribeOn(Schedulers2.background())
            .map { albumsOf(it) }
            .flatMapObservable { it.toAlbumItems() }

    override fun observeItems(filterByKey: String?): Observable<Photo> {
        // A null key yields an empty stream rather than every item.
        if (filterByKey == null) return Observable.empty()
        return manifest
            .flatMapObservable { it.loadItemsFor(filterByKey) }
            .subscribeOn(Schedulers2.background())
    }

    override fun createEntry(targetManifestId: String, targetFolderId: String, item: Photo): BaseTask {
        return ImportManifestItemTask(item.id, manifest.blockingGet().manifestId(), targetManifestId, targetFolderId)
    }

    private fun List<Album>.toAlbumItems(): Observable<Album3> {
        return this.filter { it.folderType != AlbumKey.TRASH }
            .map { album ->
                VaultImportableAlbum.from(album, context)
            }.let { Observable.fromIterable(it) }
    }

    private fun MediaManifest.loadItemsFor(filterByKey: String): Observable<Photo> {
        // An album key that the manifest does not know gives an empty stream.
        val album = Album.findAlbum(this, filterByKey) ?: return Observable.empty()
        // Each emitted media list contributes only its first element, and empty lists are skipped
        // so first() cannot throw. sorted() then holds all of those elements until the stream
        // completes before emitting them in natural order.
        return album.mediaListObservable
            .filter { it.isNotEmpty() }
            .map {
                it.first()
            }
            .sorted()
            .map { VaultImportableItem(album.displayName(context), it) }
    }

    companion object {
        private fun albumsOf(it: MediaManifest) = Album.albumsOf(it)
    }
}
