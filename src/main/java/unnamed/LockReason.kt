/*
 * Lists lock causes, each carrying the string key it was given.
 */
package unnamed

enum class LockReason(var reason: String) {
    PIN_RESET("pin_reset"),
    PHOTOS_ALBUM_UNLOCK("photos.album_unlock")
}
