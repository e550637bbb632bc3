/*
 * A BatchRequest for a succeeded batch, carrying its media type and time taken.
 */
package unnamed

data class TaskSuccess(
    override val batchId: String,
    val mediaFileType: MediaType3,
    val timeTaken: Long,
) : BatchRequest(batchId)
