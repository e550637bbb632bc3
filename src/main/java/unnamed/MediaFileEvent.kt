/*
 * Pairs a MediaFile with the ChangeType applied to it, with value equality and hashing over both
 * fields. toString prints it under the name FileEvent rather than the class name.
 */
package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile

class MediaFileEvent (val mediaFile: MediaFile, val eventType: ChangeType) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaFileEvent) return false

        if (mediaFile != other.mediaFile) return false
        return eventType == other.eventType
    }

    override fun hashCode(): Int {
        var result = mediaFile.hashCode()
        result = 31 * result + eventType.hashCode()
        return result
    }

    override fun toString(): String {
        return "FileEvent(mediaFile=$mediaFile, eventType=$eventType)"
    }
}
