/*
 * Adapts a DownloadTask into a Photo that can be selected in a list, using the task's id as its id
 * and the album name as its url. The original file, thumbnail file, mimetype and size are read
 * once, when the object is built. The Switchable methods only read and write isSelected, and
 * thumbnails load through ThumbnailUtil.
 */
package unnamed

import android.widget.ImageView
import java.io.File

data class VaultImportableItem constructor(val albumName: String,
                                           val media: DownloadTask,
                                           var isSelected: Boolean = false) : Photo, Switchable {
    override val id: String = media.id()
    val mimetype: String = media.mimetype()
    override val url get() = albumName
    override val mimeType get() = mimetype
    override val file: File = media.file(MediaVariant.ORIGINAL)
    val thumbnailFile: File = media.file(MediaVariant.THUMBNAIL)
    val size = media.size

    override fun isSwitched(): Boolean = isSelected

    override fun setSwitched(switched: Boolean) {
        isSelected = switched
    }

    override fun loadInto(view: ImageView) {
        ThumbnailUtil.generator.createMediaView(media, MediaVariant.THUMBNAIL).into(view)
    }
}
