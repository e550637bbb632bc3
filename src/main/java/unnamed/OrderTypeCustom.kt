/*
 * Declares a MultiModelType named "customOrderTypes" that groups AlbumOrder and FileOrder.
 */
package unnamed

internal object OrderTypeCustom : MultiModelType("customOrderTypes", listOf(AlbumOrder, FileOrder))
