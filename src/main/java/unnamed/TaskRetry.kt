/*
 * Batch request holding a batch id plus an optional media type and failure, compared by value over
 * all three fields.
 */
package unnamed

class TaskRetry(
    override val batchId: String,
    val mediaFileType: MediaType3?,
    val exception: Throwable?
) : BatchRequest(batchId) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskRetry) return false

        if (batchId != other.batchId) return false
        if (mediaFileType != other.mediaFileType) return false
        if (exception != other.exception) return false

        return true
    }

    /**
     * Uses the usual 31-multiplier combination; null fields contribute 0, matching the null-aware
     * checks in equals.
     */
    override fun hashCode(): Int {
        var result = batchId.hashCode()
        result = 31 * result + (mediaFileType?.hashCode() ?: 0)
        result = 31 * result + (exception?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TaskRetry(batchId=$batchId, mediaFileType=$mediaFileType, exception=$exception)"
    }
}
