package unnamed

/**
 * Every subclass shares batchId but must define its own key.
 */
sealed class BatchRequest(val batchId: String) {
    abstract val key: String
}
