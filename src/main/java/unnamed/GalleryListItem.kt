package unnamed

/** An item of the media viewer's list: a file or an ad, told apart by its id. */
interface GalleryListItem {
    val id: String
}
