package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile

/** Reviews the media just captured before they are kept. */
data class ImportViewerScreen(val mediaFiles: List<MediaFile>) : ScreenState()
