package unnamed

/** What the import/export queue is doing, as the rewrite screens' status bar shows it. */
enum class OperationStatus {
    IDLE,
    IMPORTING,
    EXPORTING;

    companion object {
        /** Imports show first when both kinds of task are queued. */
        fun of(tasks: List<RetryableTask>): OperationStatus = when {
            tasks.any { it is ImportItem2 } -> IMPORTING
            tasks.isNotEmpty() -> EXPORTING
            else -> IDLE
        }
    }
}
