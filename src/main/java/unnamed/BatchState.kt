package unnamed

/** Whether a live query's initial load is still being emitted in batches. */
class BatchState {
    @Volatile var isActive = false
}
