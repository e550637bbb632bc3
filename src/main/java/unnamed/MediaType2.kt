package unnamed

import com.google.gson.annotations.SerializedName

enum class MediaType2 {

    @SerializedName("photo")
    PHOTO,
    @SerializedName("video")
    VIDEO,
    @SerializedName("gif")
    GIF,
    @SerializedName("pdf")
    PDF,
    @SerializedName("preview")
    PREVIEW,
    @SerializedName("thumbnail")
    THUMBNAIL;

    /**
     * Returns the same lowercase names as the SerializedName annotations, so keep both in sync.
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
