package unnamed

/** Where a task of the import/export queue stands. */
enum class TaskStatus { PENDING, RUNNING, COMPLETE, FAILED }
