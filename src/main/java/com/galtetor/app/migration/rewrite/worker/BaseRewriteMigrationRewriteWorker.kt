/*
 * Gives rewrite-migration workers a shared entry point and tagged logging. doWork works out the
 * test-run flag and passes it to the subclass's runWork, then returns that result unchanged. The
 * logger and tag are each created on first use, and every message gets the tag as a prefix before
 * it reaches the logger.
 */
package com.galtetor.app.migration.rewrite.worker

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.galtetor.app.App
import com.galtetor.core.worker.BaseWorker
import unnamed.CleanupManager
import unnamed.DebugFlags
import unnamed.LazyFactory

abstract class BaseRewriteMigrationRewriteWorker(context: Context, workerParams: WorkerParameters): BaseWorker(context, workerParams) {

    companion object {
        private fun createLogger(): CleanupManager {
            return App.settings.cleanupManager
        }

        // Short tag built from the first and last four characters of the worker id
        private fun createLogTag(worker: BaseRewriteMigrationRewriteWorker): String {
            // For an id string beginning "1a2b" and ending "9f0e", the tag is "1a2b9f0e".
            return "${worker.id}".let {
                it.take(4) + it.takeLast(4)
            }
        }
    }

    private val loggerLazy = LazyFactory.createSynchronizedLazy { createLogger() }
    /**
     * Computed once per worker instance, then reused by every log call.
     */
    private val logTag = LazyFactory.createSynchronizedLazy { createLogTag(this) }

    /**
     * Receives false unless a debug build also sets the test-only input flag.
     */
    abstract fun runWork(isTesting: Boolean): ListenableWorker.Result

    // The test-only input flag is honoured in debug builds only
    private val isTestRun: Boolean
        get() = DebugFlags.isDebugBuild() && inputData.getBoolean("REWRITE_MIGRATION_WORKER_TEST_ONLY", false)

    override fun doWork(): ListenableWorker.Result {
        return runWork(isTestRun)
    }

    val logger: CleanupManager
        get() = loggerLazy.value

    fun getLogTag(): String {
        return logTag.value
    }

    fun log(message: String) = logMessage(message)

    /**
     * With the default, log() always passes true for logToFile, producing lines like "1a2b9f0e ->
     * started".
     */
    fun logMessage(message: String, logToFile: Boolean = true) {
        logger.log("${logTag.value} -> $message", logToFile)
    }
}
