/*
 * Tracks import/export analytics per batch id in an in-memory map and writes each change through
 * to AnalyticsStorage. A batch must first be registered with putAnalytics or reloaded with
 * restoreAnalytics; recordResult then updates its counters and saves it. Public methods are
 * synchronized on the tracker, so the map and storage change together.
 */
package unnamed

import android.annotation.SuppressLint
import kotlin.text.Regex

class BatchAnalyticsTracker(private val importExportRepository: AnalyticsStorage) {

    private val analyticsByBatch = HashMap<String, ImportExportAnalytics>()

    @Synchronized
    fun getAnalytics(batchId: String): ImportExportAnalytics? = analyticsByBatch[batchId]

    @Synchronized
    fun putAnalytics(batchId: String, importExportAnalytics: ImportExportAnalytics): ImportExportAnalytics {
        // The first analytics registered for a batch win: a later call returns the tracked object,
        // ignores the argument and saves the tracked object again.
        val batchAnalytics = analyticsByBatch[batchId]
        val result = if (batchAnalytics == null) {
            analyticsByBatch[batchId] = importExportAnalytics // start tracking the given analytics if this batch isn't tracked yet.
            importExportAnalytics
        } else {
            batchAnalytics
        }

        importExportRepository.saveAnalytics(result)
        return result
    }

    @Synchronized
    fun removeAnalytics(batchId: String) {
        analyticsByBatch.remove(batchId)
        // The batch leaves both memory and storage, so later results for it are not counted.
        importExportRepository.deleteBatch(batchId)
    }


    @SuppressLint("CheckResult")
    @Synchronized
    fun restoreAnalytics() {
        val existingAnalytics = importExportRepository.getAnalytics()

        // If storage holds two records with one batch id, the later one wins; restored entries
        // replace in-memory ones with the same id.
        val result = existingAnalytics.associateBy { it.batchId }
        if (result.isNotEmpty()) {
            analyticsByBatch.putAll(result)
        }
    }

    @Synchronized
    fun recordResult(task: RetryableTask, result: BatchRequest) {
        // Results for a batch that is not tracked are dropped without saving.
        when (result) {
            is TaskSuccess -> {
                analyticsByBatch[result.batchId]?.let { batchAnalytics -> recordSuccess(batchAnalytics, task, result) }
            }
            is TaskFailure -> {
                analyticsByBatch[result.batchId]?.let { batchAnalytics -> recordFailure(batchAnalytics, task, result) }
            }
            // A retry is neither counted nor dropped: the task's final result is recorded later.
            else -> {}
        }
    }

    private fun recordFailure(batchAnalytics: ImportExportAnalytics, task: RetryableTask, result: TaskFailure) {
        batchAnalytics.failedCount = batchAnalytics.failedCount + 1
        if (task.isResumed) {
            batchAnalytics.resumedCount = batchAnalytics.resumedCount + 1
        }
        // Digits in the message become X, so an IOException with message "Read 512 bytes" yields
        // "java.io.IOException|Read XXX bytes"; a null message prints as null, and a null
        // exception gives unknown.
        val simpleExceptionType = result.exception?.run {
            val message = this.message?.replace(Regex("[0-9]"), "X")
            "${this.javaClass.name}|${message}"
        } ?: "unknown"

        val extras = "${task.javaClass.simpleName}|${result.retryCount}|${result.mediaFileType}|$simpleExceptionType"
        batchAnalytics.failureReasons.add(extras)
        importExportRepository.saveAnalytics(batchAnalytics)
    }

    private fun recordSuccess(batchAnalytics: ImportExportAnalytics, task: RetryableTask, result: TaskSuccess) {
        // GIF and live photos count as photos; any type other than these four counts as a
        // document.
        when (result.mediaFileType) {
            MediaType3.PHOTO, MediaType3.LIVE_PHOTO, MediaType3.GIF -> batchAnalytics.photoCount = batchAnalytics.photoCount + 1
            MediaType3.VIDEO -> batchAnalytics.videoCount = batchAnalytics.videoCount + 1
            else -> batchAnalytics.documentCount = batchAnalytics.documentCount + 1
        }
        // Only successes add to the total time.
        batchAnalytics.totalTimeTaken = batchAnalytics.totalTimeTaken + result.timeTaken
        if (task.isResumed) {
            batchAnalytics.resumedCount = batchAnalytics.resumedCount + 1
        }
        importExportRepository.saveAnalytics(batchAnalytics)
    }

}
