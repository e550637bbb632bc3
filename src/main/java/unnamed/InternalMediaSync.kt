/*
 * Pairs a media id with a transfer id; equality uses both.
 */
package unnamed

data class InternalMediaSync(val mediaId: String, val transferId: String)
