/*
 * Declares storage for retryable tasks and import/export analytics, grouped under a batch id that
 * can be deleted as a whole.
 */
package unnamed

interface AnalyticsStorage {

    fun getBatchId(): String

    fun saveTasks(tasks: List<RetryableTask>)

    fun saveAnalytics(analytics: ImportExportAnalytics)

    fun getTasks(): List<RetryableTask>

    fun deleteBatch(batchId: String)

    fun addTask(task: RetryableTask)

    fun getAnalytics(): List<ImportExportAnalytics>
}
