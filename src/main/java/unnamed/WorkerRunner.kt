/*
 * Runs worker requests on the calling thread, one after another. Each request gets a fresh id and
 * an attempt counter, which it shares with the status object passed to its worker. The worker is
 * rerun while it asks for a retry, waiting for a network first when the request's constraints need
 * one.
 */
package unnamed

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import com.galtetor.app.App
import java.util.UUID

object WorkerRunner {

    /**
     * The monitor is fetched from App.settings only on first use, which happens only when a
     * request needs a network.
     */
    private val daoLazy = lazy { createDao() }
    private fun createDao(): NetworkMonitor {
        return App.settings.networkMonitor
    }

    private val dao: NetworkMonitor get() = daoLazy.value

    @WorkerThread
    fun runAll(context: Context, workRequests: List<WorkerRequest<*>>): ListenableWorker.Result {
        for (workRequest in workRequests) {
            val result = runRequest(context, workRequest)
            // The first non-success result fails the whole batch, and any later requests are not
            // run.
            if (result !is ListenableWorker.Result.Success) {
                return ListenableWorker.Result.failure()
            }
        }
        return ListenableWorker.Result.success()
    }

    @WorkerThread
    fun <T: WorkerBase> runRequest(context: Context, workRequest: WorkerRequest<T>): ListenableWorker.Result {
        val id = UUID.randomUUID()
        val attemptCounter = AttemptCounter()
        val workStatus = WorkInfo2(id, workRequest, attemptCounter)
        try {
            var result = ListenableWorker.Result.retry()
            // Runs the worker again while it asks for a retry, giving up after 10 attempts.
            do {
                // If creating the worker fails, the worker is null and the attempt counts as a
                // retry.
                val worker = runCatching { workRequest.createWorker(context, workStatus) }.getOrNull()
                if (workRequest.constraints.requiredNetworkType != NetworkType.NOT_REQUIRED) {
                    dao.waitForNetwork()
                }
                try {
                    result = worker?.doWork() ?: ListenableWorker.Result.retry()
                } catch (e: Exception) {
                    result = ListenableWorker.Result.retry()
                } finally {
                    worker?.onStopped()
                }

                // The count is shared through workStatus, so a worker created on the third pass
                // reads 2.
                attemptCounter.count += 1
                if (attemptCounter.count >= 10) {
                    return ListenableWorker.Result.failure()
                }
            } while (result == ListenableWorker.Result.retry())

            return result
        } catch (e: Exception) {
            Logger2.error(e, "Work execution error")
            ListenableWorker.Result.failure()
            return ListenableWorker.Result.failure()
        }
    }

}
