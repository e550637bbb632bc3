package unnamed

/**
 * Every subclass shares batchId, which is also its key.
 */
sealed class BatchRequest(open val batchId: String) {
    open val key: String get() = batchId
}
