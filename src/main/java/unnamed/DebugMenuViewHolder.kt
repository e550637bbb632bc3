/*
 * Binds a media info row: onBind shows the file format and, when DebugFlags.isDebug() and a stored
 * preference both hold, fills debug fields about the item's media file. inflateView must run
 * first, since it sets the lateinit binding that every bind step writes to.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.galtetor.core.rewrite.media.model.Media

class DebugMenuViewHolder : ItemViewHolder() {
    private lateinit var viewBinding: MediaInfoBinding

    /**
     * Read once, on first use, from the media_viewer_debug_menu shared preference (false if
     * unset), so later changes to it don't reach this holder.
     */
    private val debugMenuEnabled by lazy { readDebugFlag() }

    override val thumbnailView: ImageView?
        get() = null

    @SuppressLint("SetTextI18n")
    private fun bindDebugDetails(galleryItem: MediaGalleryItem) {
        // The panel is hidden whenever either check fails, and its texts are rewritten only when
        // both hold, so they may still show an earlier item's values.
        viewBinding.debugMenuContainer.setVisible(DebugFlags.isDebug() && isDebugMenuEnabled())

        if (DebugFlags.isDebug() && isDebugMenuEnabled()) {
            viewBinding.debugId.text = "ID: ${galleryItem.mediaFile.id}"
            viewBinding.debugSyncState.text = "Sync state: ${galleryItem.mediaFile.backupState}"
            viewBinding.debugShared.text = "Shared: ${galleryItem.mediaFile.isShared}"
            viewBinding.debugDateAdded.text = "Date added: ${galleryItem.mediaFile.importedAt}"
            viewBinding.debugDateCreated.text = "Date created: ${galleryItem.mediaFile.createdAtOnDevice}"
            viewBinding.debugExistingFiles.text =
                "Existing files: " + galleryItem.mediaFile.mediaList.filter {
                    // Keeps only media for which MediaFileStorage.hasFileOfType reports a stored
                    // file of that type.
                    MediaFileStorage.hasFileOfType(view.context, galleryItem.mediaFile, it.type)
                }.joinToString(", ") { mediaName(it) }
            viewBinding.debugMedia.text = "Media: " + galleryItem.mediaFile.mediaList.joinToString(" / ") { mediaSummary(it) }
        }
    }

    override fun onBind(item: ListItem) {
        val galleryItem = (item as? FileMediaViewerItem)?.galleryItem
        val file = galleryItem?.mediaFile
        if (file != null) {
            viewBinding.fileInfo.alpha = 1f
            // Live photos always show HEVC; other files show the format taken from the original
            // filename, or the whole filename if that format comes back blank.
            val fileExtension = if (file.type == MediaFileType.LIVE_PHOTO) {
                "HEVC"
            } else {
                FileExtensions.formatOf(file.originalFilename).ifBlank { file.originalFilename }
            }
            viewBinding.fileFormat.text = context.getString(StringRes2.file_format, fileExtension)
        } else {
            viewBinding.fileFormat.text = ""
        }
        // Debug fields are left unchanged when the item is not a FileMediaViewerItem.
        if (galleryItem != null) {
            bindDebugDetails(galleryItem)
        }
    }

    override fun inflateView(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        viewBinding = MediaInfoBinding.inflate(layoutInflater, parent, false)
        return viewBinding.getRoot()
    }

    private fun isDebugMenuEnabled(): Boolean = debugMenuEnabled

    companion object {
        private fun mediaName(media: Media): CharSequence {
            return media.type.name
        }

        private fun mediaSummary(media: Media): CharSequence {
            // Builds one segment per media, like "type: <TYPE> uploaded: true, verified: false";
            // the segments are joined by " / ".
            return "type: ${media.type.name.uppercase()} " +
                "uploaded: ${media.isUploaded}, " +
                "verified: ${media.isVerified}"
        }

        private fun DebugMenuViewHolder.readDebugFlag(): Boolean {
            return context.sharedPreferences().getBoolean("media_viewer_debug_menu", false)
        }
    }
}
