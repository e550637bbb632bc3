/*
 * Holds one recorded unlock attempt: its id, capture time, coordinates, read flag, entered PIN,
 * lock type and the path of a captured photo. Equality, hashing and toString cover all eight
 * constructor fields. photoFile is derived from the path and plays no part in them.
 */
package unnamed

import java.io.File

class BreakinAttempt(
    val id: String, // BreakinAttempt ID
    val timeCaptured: Long, // Time captured
    val latitude: Long, // Latitude
    val longitude: Long, // Longitude
    val isRead: Boolean, // Has been read
    val attemptedPin: String?, // Pin that was attempted
    val isPinLockType: Boolean = true, // Is the lock type a pin
    val photoFileUri: String? // Photo file path
) {

    /**
     * Recomputed and checked against the file system on every read. It is null for a null or empty
     * path, a missing or unreadable file, or any exception during the check, which runCatching
     * turns into false; "" returns null without touching the disk.
     */
    val photoFile: File? get() = photoFileUri?.takeIf { it.isNotEmpty() }?.let {
        File(it).takeIf { file ->
            runCatching { file.exists() && file.canRead() }
                    .getOrDefault(false)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BreakinAttempt) return false

        if (id != other.id) return false
        if (timeCaptured != other.timeCaptured) return false
        if (latitude != other.latitude) return false
        if (longitude != other.longitude) return false
        if (isRead != other.isRead) return false
        if (attemptedPin != other.attemptedPin) return false
        if (isPinLockType != other.isPinLockType) return false
        if (photoFileUri != other.photoFileUri) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + timeCaptured.hashCode()
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + isRead.hashCode()
        result = 31 * result + (attemptedPin?.hashCode() ?: 0)
        result = 31 * result + isPinLockType.hashCode()
        result = 31 * result + (photoFileUri?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BreakinAttempt(id=$id, timeCaptured=$timeCaptured, latitude=$latitude, longitude=$longitude, isRead=$isRead, attemptedPin=$attemptedPin, isPinLockType=$isPinLockType, photoFileUri=$photoFileUri)"
    }
}
