/*
 * Pairs a vault id with a media id, labelled "SharedMedia".
 */
package unnamed

data class SharedMedia(
    val vaultId: String,
    val mediaId: String
) : LabeledValue("SharedMedia")
