package unnamed

import com.galtetor.core.rewrite.breakin.db.BreakinDocument

/** A stored break-in document as the alert screens show it; documents keep no location. */
object AttemptMapper {
    fun toAttempt(document: BreakinDocument): BreakinAttempt = BreakinAttempt(
        id = document.id,
        timeCaptured = document.timeCaptured,
        latitude = 0,
        longitude = 0,
        isRead = document.isRead,
        attemptedPin = document.attemptedPin,
        isPinLockType = document.isPinLockType,
        photoFileUri = document.photoFileUri
    )
}
