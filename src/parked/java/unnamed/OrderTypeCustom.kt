package unnamed

/**
 * Groups AlbumOrder and FileOrder as the arguments of customOrderTypes.
 */
internal object OrderTypeCustom : TypeWithArguments("customOrderTypes", listOf(AlbumOrder, FileOrder))
