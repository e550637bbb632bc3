/*
 * A gallery list entry that carries only an id, compared by value.
 */
package unnamed

data class PvAdMediaViewerItem(override val id: String) : GalleryListItem
