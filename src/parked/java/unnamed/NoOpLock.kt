package unnamed

/**
 * Both methods do nothing, so holding this lock excludes no other caller.
 */
object NoOpLock : SyncLock {
    override fun lock() {
        // Intentionally blank
    }

    override fun unlock() {
        // Intentionally blank
    }
}
