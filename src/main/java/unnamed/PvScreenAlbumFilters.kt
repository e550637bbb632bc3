/*
 * Screen state holding an album, its filtered gallery items, grouped filter options, and filter
 * analytics.
 */
package unnamed

internal data class PvScreenAlbumFilters(val album: Album2,
                                val filterList: FilteredData<MediaGalleryItem, MediaGalleryItem>,
                                val filterCategories: List<List<LibraryFilter>>,
                                val filterAnalytics: FilterAnalytics): ScreenState()
