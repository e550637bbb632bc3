package unnamed

import com.google.gson.annotations.SerializedName as nx2

enum class MediaType2 {

    @nx2("photo")
    PHOTO,
    @nx2("video")
    VIDEO,
    @nx2("gif")
    GIF,
    @nx2("pdf")
    PDF,
    @nx2("preview")
    PREVIEW,
    @nx2("thumbnail")
    THUMBNAIL;

    /**
     * Returns the same lowercase names as the nx2 annotations, so keep both in sync.
     */
    override fun toString(): String {
        return when (this) {
            PHOTO -> "photo"
            VIDEO -> "video"
            GIF -> "gif"
            PDF -> "pdf"
            PREVIEW -> "preview"
            THUMBNAIL -> "thumbnail"
        }
    }
}

/** The code names a media entry's type [MediaType]; a media file's type is [MediaType3]. */
typealias MediaType = MediaType2
