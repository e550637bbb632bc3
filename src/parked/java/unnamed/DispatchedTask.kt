/*
 * Runs a wrapped Runnable, then increments the task context counter in finally, so the count rises
 * even when the block throws.
 */
package unnamed

internal class DispatchedTask(
    val block: Runnable,
    submissionTime: Long,
    taskContext: Counter
) : BreakinRecord(submissionTime, taskContext) {
  override fun run() {
    try {
      block.run()
    } finally {
      taskContext.increment()
    }
  }

  override fun toString() =
      "Task[${block.classSimpleName}@${block.hexAddress}, $submissionTime, $taskContext]"
}
