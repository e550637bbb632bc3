/*
 * Lists four video resolution levels, from UHD down to SD, in declaration order.
 */
package unnamed

enum class VideoResolution { UHD, FHD, HD, SD }
