/*
 * A base for tasks whose doRun result passes through a retry cap. Each execute call counts as one
 * attempt. Once the count passes maxRetries, the call returns a TaskFailure built from the last
 * TaskRetry, without running doRun. For example, with maxRetries 3 the fourth call returns a
 * failure with retryCount 4. Exceptions thrown by doRun are logged, recorded and turned into a
 * TaskFailure.
 */
package unnamed

import com.galtetor.app.App

abstract class RetryableTask(
    open val id: String,
    open val batchId: String,
    open val isResumed: Boolean,
    private val maxRetries: Int = 3
) {
    var retryCount = 0
    private var startTimeMillis = 0L
    private val analytics: Analytics = App.appConfig
    /**
     * This keeps the latest TaskRetry so the final failure can report its media file type and
     * exception. With no retry stored, the final failure gets a null type and a generic exception.
     */
    private var lastFailure: TaskRetry? = null

    fun elapsedMillis() = System.currentTimeMillis() - startTimeMillis

    fun execute(): BatchRequest {
        retryCount++
        if (retryCount > maxRetries) {
            return this.lastFailure
                ?.let { TaskFailure(batchId, it.mediaFileType, it.exception, retryCount) }
                ?: TaskFailure(batchId, null, IllegalStateException("Max retries reached"), retryCount)
        }
        return try {
            // The start time is set only for attempts that actually run, so elapsedMillis measures
            // from the latest attempt. Before any attempt, elapsedMillis returns the raw current
            // time.
            startTimeMillis = System.currentTimeMillis()

            when (val response = doRun()) {
                is TaskFailure -> {
                    recordFailure(analytics, response.exception)
                    response
                }
                is TaskRetry -> {
                    lastFailure = response
                    recordFailure(analytics, response.exception)
                    response
                }
                else -> response
            }
        } catch (e: Exception) {
            Logger.e(e)
            recordFailure(analytics, e)
            TaskFailure(batchId, null, e)
        }
    }

    abstract fun doRun(): BatchRequest

    abstract fun recordFailure(analytics: Analytics, error: Throwable?)
}
