package unnamed

/**
 * Album order
 */
object AlbumOrder : ModelType("albumOrder")
