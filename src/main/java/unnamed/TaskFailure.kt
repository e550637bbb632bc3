/*
 * Records a failed batch request with its media type, cause and retry count.
 */
package unnamed

data class TaskFailure(
        override val batchId: String,
        val mediaFileType: MediaFileType?,
        val exception: Throwable? = null,
        val retryCount: Int = 0
) : BatchRequest(batchId)
