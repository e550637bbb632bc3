/*
 * Dimensions plus a duration, with equality based on duration, width and height.
 */
package unnamed

class VideoMetadata(
    val duration: Double,
    width: Int,
    height: Int
) : Dimensions(width, height) {
    override fun resolveWidth(): Int {
        return width
    }

    override fun resolveHeight(): Int {
        return height
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoMetadata) return false
        // compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Double.hashCode used in hashCode below.
        if (duration.compareTo(other.duration) != 0) return false
        if (width != other.width) return false
        return height == other.height
    }

    override fun hashCode(): Int {
        var result = duration.hashCode()
        result = 31 * result + width
        result = 31 * result + height
        return result
    }

    override fun toString(): String {
        return "VideoMetadata(duration=$duration, width=$width, height=$height)"
    }
}
