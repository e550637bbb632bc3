/*
 * Two ways to show an image, a file or an icon, also named CoverType.
 */
package unnamed

enum class ImageDisplayMode {
    FILE, ICON
}

typealias CoverType = ImageDisplayMode
