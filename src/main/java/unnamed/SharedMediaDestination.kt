package unnamed

/**
 * Front-door redirect to one file of a shared album.
 */
data class SharedMediaDestination(val vaultId: String, val mediaId: String) : LabeledValue("SharedMedia")
