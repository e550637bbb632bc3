/*
 * Screen state holding media files to move; isRecover defaults false.
 */
package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile

data class PvScreenMoveToAlbum(val mediaFiles: List<MediaFile>, val isRecover: Boolean = false) : ScreenState()
