/*
 * Lists three picker sources: gallery, photo and video.
 */
package unnamed

enum class PickerSource {
    GALLERY,
    PHOTO,
    VIDEO
}
