/*
 * Media kinds; GIF and LIVE_PHOTO also count as photos.
 */
package unnamed

enum class MediaType3 {
  PHOTO,
  VIDEO,
  LIVE_PHOTO,
  GIF,
  PDF;

  fun isDocument() = this == PDF
  fun isPhoto() = this == PHOTO || this == LIVE_PHOTO || this == GIF
  fun isVideo() = this == VIDEO
}
