/*
 * Wraps one media-store row, an image or a video, as an ImageSource that can be selected and drawn
 * into an ImageView. fromCursor reads the cursor's current row and works out a thumbnail path. It
 * also turns the date taken from milliseconds into seconds. loadInto then picks one of three
 * loading paths by mime type. Equality and hashing use only id, uri and album name, so the
 * selection state, thumbnail and timestamp do not change set or map membership.
 */
package unnamed

import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.provider.MediaStore
import android.widget.ImageView
import java.io.File

class DcimImportableItem(
    override val id: String,
    val uri: String,
    val albumName: String,
    val mimetype: String,
    var thumbUri: String = uri,
    var unixSecondsCreatedAt: Long,
    var isSelected: Boolean = false,
) : ImageSource {
    /**
     * Built once from uri, so file always points at the original media path.
     */
    private val sourceFile = File(uri)

    override val file: File
        get() = sourceFile

    /**
     * Computed from thumbUri at construction, so assigning thumbUri later leaves thumbFile on the
     * first path.
     */
    val thumbFile: File = File(thumbUri)

    /**
     * The url slot of ImageSource carries the album name, and equals and hashCode compare it.
     */
    override val url get() = albumName

    override fun isSwitched(): Boolean = isSelected

    override fun setSwitched(switched: Boolean) {
        isSelected = switched
    }

    override val mimeType get() = mimetype

    override fun loadInto(view: ImageView) {
        // Videos load through a content URI built from the numeric id, which id.toLong() needs.
        // Mime types that need file loading use the source file on Tiramisu. Everything else goes
        // through the thumbnail generator.
        if (MimeTypes.isVideo(mimeType)) {
            // Load the actual media, video in this case, into the view
            val videoUri = ContentUris.withAppendedId(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                id.toLong()
            )
            ImageLoader.with(view.context)
                .load(videoUri)
                .apply(ImageOptions.STANDARD)
                .centerCrop()
                .into(view)
        } else if (isTiramisu() && MimeTypes.needsFileLoading(mimeType)) {
            // Load straight from the source file
            ImageLoader.with(view.context)
                .load(file)
                .apply(ImageOptions.STANDARD)
                .centerCrop()
                .into(view)
        } else {
            ThumbnailUtil.generator
                .createUncachedView(thumbFile)
                .into(view)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes means an instance of a subclass never equals a plain
        // DcimImportableItem.
        if (javaClass != other?.javaClass) return false

        other as DcimImportableItem

        if (id != other.id) return false
        if (uri != other.uri) return false
        if (url != other.url) return false

        return true
    }

    /**
     * Mixes the same three fields as equals, so equal items always hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + uri.hashCode()
        result = 31 * result + url.hashCode()
        return result
    }

    override fun toString(): String {
        return "DcimImportableItem(id=$id, uri=$uri, albumName=$albumName, mimetype=$mimetype, thumbUri=$thumbUri, unixSecondsCreatedAt=$unixSecondsCreatedAt, isSelected=$isSelected)"
    }

    companion object {
        fun fromCursor(dataCursor: Cursor, contentResolver: ContentResolver): DcimImportableItem {
            // Fails at once instead of reading columns from a cursor that is not on a valid row.
            if (!dataCursor.isValid()) {
                throw IllegalStateException("Attempting to retrieve data from an invalid cursor")
            }
            // A missing bucket name becomes an empty album name rather than null.
            val bucket = dataCursor.getString("bucket_display_name").orEmpty()
            // The file path is required; a null _data throws here.
            val data = dataCursor.getString("_data")!!
            val id = dataCursor.getLong("_id")
            // Any failure reading mime_type, a null value included, falls back to the generic
            // image type.
            val mimetype: String = try {
                dataCursor.getString("mime_type")!!
            } catch (e: Exception) {
                // Fall back to a generic image type
                "image/*"
            }

            // For videos, the thumbnail table is searched by video id. The media path itself is
            // used when the query returns null, finds no row, or has a null _data.
            val thumbPath = if (MimeTypes.isVideo(mimetype)) {
                contentResolver.query(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    MediaStoreColumns.thumbnailProjection.toTypedArray(),
                    "${MediaStore.Video.Thumbnails.VIDEO_ID} = ?",
                    arrayOf(id.toString()),
                    null
                )?.use { thumbnailCursor ->
                    if (thumbnailCursor.moveToFirst()) {
                        thumbnailCursor.getString("_data") ?: data
                    } else {
                        data
                    }
                } ?: data
            } else {
                data
            }

            // datetaken is in milliseconds; dividing by 1000 truncates, so 12345678 gives 12345
            // seconds.
            val dateTaken = dataCursor.getLong("datetaken") / 1000

            return DcimImportableItem(
                id = id.toString(),
                uri = data,
                albumName = bucket,
                mimetype = mimetype,
                thumbUri = thumbPath,
                unixSecondsCreatedAt = dateTaken,
                isSelected = false,
            )
        }
    }
}
