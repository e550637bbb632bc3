/*
 * A screen state that carries a list of media files.
 */
package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile

data class PvScreenImportViewer(
        val mediaFiles: List<MediaFile>
) : ScreenState()
