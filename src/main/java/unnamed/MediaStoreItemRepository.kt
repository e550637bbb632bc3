/*
 * Reads the device's images and videos through the content resolver and groups them into albums
 * for import. getItems queries the image and video collections separately, merges the rows and
 * sorts them newest first. mapToTargets builds the non-empty special albums and one album per
 * folder from that list. itemsOf maps an album name back to its items using the same name and
 * photo/video rules.
 */
package unnamed

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import io.reactivex.Single

/**
 * The device's photos and videos as the gallery import lists them (MediaStore, newest first), and
 * their albums: all items, the photos, the videos, then one album per device folder.
 */
class MediaStoreItemRepository(private val context: Context) : ItemRepository {

    override fun getItems(): Single<List<ImportItem>> = Single.fromCallable {
        (query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false) + query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true))
            .sortedByDescending { it.date }
    }

    override fun mapToTargets(items: List<ImportItem>): List<ImportAlbum> {
        if (items.isEmpty()) return emptyList()
        val photos = items.filter { !MimeTypes.isVideo(it.mimeType) }
        val videos = items.filter { MimeTypes.isVideo(it.mimeType) }
        // Special albums with no items are dropped: a list of only photos keeps the gallery and
        // photos albums but not the videos album.
        val special = listOf(
            album(ALBUM_GALLERY, items),
            album(ALBUM_PHOTOS, photos),
            album(ALBUM_VIDEOS, videos)
        ).filter { it.photosCount + it.videosCount > 0 }
        // Grouping is by display name alone, so two device folders with the same name become one
        // album.
        val folders = items.groupBy { it.folderName }.map { (name, folderItems) -> album(name, folderItems) }
            .sortedBy { it.name.lowercase() }
        return special + folders
    }

    /**
     * The cover is the first item's thumbnail, which is the newest when the list comes from
     * getItems.
     */
    private fun album(name: String, items: List<ImportItem>): ImportAlbum {
        val videos = items.count { MimeTypes.isVideo(it.mimeType) }
        return ImportAlbum(name, items.firstOrNull()?.thumbUri ?: "", items.size - videos, videos)
    }

    @Suppress("DEPRECATION")
    private fun query(contentUri: Uri, isVideo: Boolean): List<ImportItem> {
        // The column order fixes the cursor indices read below (0 id, 1 folder, 2 mime, 3 taken, 4
        // added, 5 size, 6 path, 7 duration).
        val columns = mutableListOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATA
        )
        if (isVideo) columns.add(MediaStore.Video.VideoColumns.DURATION)
        // A null cursor gives an empty list, not an error.
        val cursor = context.contentResolver.query(contentUri, columns.toTypedArray(), null, null, null) ?: return emptyList()
        val items = ArrayList<ImportItem>()
        cursor.use {
            while (it.moveToNext()) {
                val uri = ContentUris.withAppendedId(contentUri, it.getLong(0)).toString()
                // DATE_TAKEN is in milliseconds and DATE_ADDED in seconds, so a fallback to added
                // is scaled: added 1,000 with no positive taken value gives date 1,000,000.
                val taken = it.getLong(3)
                // A row with no bucket name goes under the device model name, and a missing mime
                // type gets its collection's wildcard, so isVideo still sorts it.
                items.add(ImportItem(
                    uri = uri,
                    filePath = it.getString(6),
                    folderName = it.getString(1) ?: DeviceUtils.deviceModelName(),
                    mimeType = it.getString(2) ?: if (isVideo) "video/*" else "image/*",
                    thumbUri = uri,
                    date = if (taken > 0) taken else it.getLong(4) * 1000L,
                    size = it.getLong(5),
                    duration = if (isVideo) it.getLong(7) else null
                ))
            }
        }
        return items
    }

    companion object {
        /** The names of the special albums; the import screen shows them localized. */
        const val ALBUM_GALLERY = "special-album-gallery"
        const val ALBUM_PHOTOS = "special-album-photos"
        const val ALBUM_VIDEOS = "special-album-videos"

        fun itemsOf(albumName: String, items: List<ImportItem>): List<ImportItem> = when (albumName) {
            ALBUM_GALLERY -> items
            ALBUM_PHOTOS -> items.filter { !MimeTypes.isVideo(it.mimeType) }
            ALBUM_VIDEOS -> items.filter { MimeTypes.isVideo(it.mimeType) }
            else -> items.filter { it.folderName == albumName }
        }
    }
}
