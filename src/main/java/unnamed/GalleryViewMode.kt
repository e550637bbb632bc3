/*
 * The two ways the gallery can display its items.
 */
package unnamed

enum class GalleryViewMode {
    PHOTOS,
    ICONS
}
