/*
 * Wraps a single string id, built directly or from an IdStream's id.
 */
package unnamed

data class EssentialData(
    val id: String,
) {
    internal constructor(idStream: IdStream) : this(idStream.id)
}
