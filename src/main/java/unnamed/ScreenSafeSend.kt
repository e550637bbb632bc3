/*
 * Screen state that holds a list of media files and prints them.
 */
package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile

data class ScreenSafeSend(val mediaFiles: List<MediaFile>) : ScreenState() {
    override fun toString(): String = "PvScreenSafeSend(mediaFiles=$mediaFiles)"
}
