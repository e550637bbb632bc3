/*
 * Reads images and videos from the device media store and offers them as importable items and as
 * albums. queryItems wraps queryMediaStore in an Observable that queries images and then videos,
 * emitting each row not already pending import, and then completes. observeAlbums gathers every
 * item into a map keyed by album name and turns each entry into one album. createEntry builds an
 * import task that points at the item's content URI and deletes the source once the import
 * completes.
 */
package unnamed

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.galtetor.app.App
import com.galtetor.app.service.ImportExportService
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class MediaStoreSource constructor(
    @JvmField val context: Context = App.instance2
) : AlbumSource {

    data class Query(
        val uri: Uri,
        val projection: List<String>,
        val selection: String,
        val selectionArgs: List<String>?,
        val sortOrder: String?
    )

    override fun observeAlbums(): Observable<LockableContainer> {
        /**
         * collect emits a single map only after observeItems completes, so no album appears until
         * the whole scan has finished.
         */
        return observeItems()
            .collect(
                { createAlbumMap() },
                ::addItemToAlbum
            )
            .toObservable()
            .flatMapIterable(::toAlbumList)
    }

    override fun observeItems(filterByKey: String?): Observable<ImageSource> {
        // A null key leaves the rows unfiltered; any other key is passed as a selection argument
        // and matched against bucket_display_name.
        val (selection, selectionArgs) = when (filterByKey) {
            null -> "" to null
            else -> "bucket_display_name = ?" to listOf(filterByKey)
        }

        return queryItems(selection, selectionArgs)
    }

    override fun createEntry(targetManifestId: String, targetFolderId: String, item: ImageSource): BaseTask =
        ImportStorageFileTask(
            manifestId = targetManifestId,
            folderId = targetFolderId,
            file = item.file,
            deleteOnCompletion = true,
            contentUri = getItemUri(item)
        )

    /**
     * The collection is chosen by MIME type and the item's id is appended, so a video with id "42"
     * gives the video collection URI ending in /42; a non-numeric id makes toLong throw.
     */
    fun getItemUri(item: ImageSource): Uri = ContentUris.withAppendedId(
        if (MimeTypes.isVideo(item.mimeType)) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        else MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        item.id.toLong()
    )

    fun queryItems(selection: String, selectionArgs: List<String>?) =
        Observable.create<ImageSource> { emitter -> queryMediaStore(selection, selectionArgs, this, emitter) }

    private fun queryMediaStore(
        selection: String,
        selectionArgs: List<String>?,
        source: MediaStoreSource,
        emitter: ObservableEmitter<ImageSource>
    ) {
        // Which image and video collection URIs are used depends on isQ().
        val imageUri = if (isQ()) MediaStore.Images.Media.getContentUri("external") else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // When isR() is true the sort drops COLLATE LOCALIZED; both forms sort by datetaken,
        // newest first.
        val imageSortOrder = if (isR()) "datetaken DESC" else "datetaken COLLATE LOCALIZED DESC"

        val videoUri = if (isQ()) MediaStore.Video.Media.getContentUri("external") else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val videoSortOrder = if (isR()) "datetaken DESC" else "datetaken COLLATE LOCALIZED DESC"

        val imageQuery = Query(imageUri, MediaStoreColumns.imageProjection, selection, selectionArgs, imageSortOrder)
        val videoQuery =
            Query(videoUri, MediaStoreColumns.videoProjection, selection, selectionArgs, videoSortOrder)
        for (query in listOf(imageQuery, videoQuery)) {
            // A null cursor skips only that query, so the other media type is still scanned.
            val cursor = runQuery(context.contentResolver, query) ?: continue
            // use closes the cursor even when fromCursor or onNext throws; Observable.create sends
            // such an exception downstream as onError.
            cursor.use {
                if (it.moveToFirst()) {
                    do {
                        val item = DcimImportableItem.fromCursor(cursor, context.contentResolver)
                        // Items already queued for import are not emitted again.
                        if (!ImportExportService.isPendingUri(source.getItemUri(item))) {
                            emitter.onNext(item)
                        }
                    } while (cursor.isValid() && cursor.moveToNext())
                }
            }
        }
        // onComplete is called once, after both queries, so two null cursors produce an empty
        // stream that still completes.
        emitter.onComplete()
    }

    fun runQuery(resolver: ContentResolver, query: Query) =
        resolver.query(query.uri, query.projection.toTypedArray(), query.selection, query.selectionArgs?.toTypedArray(), query.sortOrder)

    private fun createAlbumMap() = mutableMapOf<String, MutableList<ImageSource>>()

    private fun addItemToAlbum(albums: MutableMap<String, MutableList<ImageSource>>, item: ImageSource) {
        val isVideo = MimeTypes.isVideo(item.mimeType)
        // An item with an empty url is grouped under the device model name.
        val bucket = item.url.ifEmpty { null } ?: DeviceUtils.deviceModelName()
        // Videos get a formatted title, so an image bucket and a video bucket with the same name
        // land in separate albums.
        val albumName = if (isVideo && bucket.isNotEmpty()) context.getStringFormatted(RString.video_album_title_format, bucket) else bucket
        // mutableMapOf keeps insertion order, so albums come out in the order their first items
        // were seen.
        if (!albums.containsKey(albumName)) {
            albums[albumName] = mutableListOf(item)
        } else {
            albums[albumName]?.add(item)
        }
    }

    private fun toAlbumList(albums: Map<String, MutableList<ImageSource>>) =
        albums.map { entry -> DcimImportableAlbum.create(entry.key, entry.value) }
}
