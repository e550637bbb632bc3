package unnamed

/**
 * A TrackableUploadSource that is used to indicate that an image originated from a video.
 */
object VideoSource : TrackableUploadSource("from video")
