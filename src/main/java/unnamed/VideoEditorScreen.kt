/*
 * Screen state carrying one media file, printed under a fixed custom label.
 */
package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile

data class VideoEditorScreen(val mediaFile: MediaFile) : ScreenState() {
    override fun toString(): String = "PvScreenVideoEditor(mediaFile=$mediaFile)"
}
