/*
 * A failure labeled SharedAlbum that carries vaultId, which data class equality compares.
 */
package unnamed

data class SharedAlbumFailure(val vaultId: String) : LabeledValue("SharedAlbum")
