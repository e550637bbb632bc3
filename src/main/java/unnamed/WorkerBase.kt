package unnamed

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker
import com.galtetor.app.App
import java.util.UUID

/**
 * Base class for Worker implementations.
 *
 * The WorkerBase class gives a Worker access to the application context and to the input data,
 * run attempt count and stop state supplied by [callbacks].
 *
 * Override [onStopped] to handle cleanup when your Worker is stopped.
 */
abstract class WorkerBase(applicationContext: Context, callbacks: WorkStatus) {

    /**
     * The application [Context] specified during construction.
     */
    val appContext = applicationContext

    /**
     * Callbacks and state management for the Worker
     */
    val callbacks = callbacks

    /**
     * Override this method to do your actual background processing.
     */
    abstract fun doWork(): ListenableWorker.Result

    /**
     * Called when this Worker has been asked to stop. Does nothing by default.
     */
    open fun onStopped() {}

    val workId: UUID get() = callbacks.id
    val inputData: Data get() = callbacks.outputData
    val runAttemptCount: Int get() = callbacks.runAttemptCount
    val isStopped: Boolean get() = callbacks.isComplete

    // Sleeps between checks until the network is connected or maxAttempts checks have failed.
    fun waitForNetwork(maxAttempts: Int = 10, waitTimeMs: Long = 1000) {
        // The check runs before each sleep, so a connected device returns at once and at most
        // maxAttempts sleeps happen; the defaults of 10 × 1000 ms give about ten seconds. An
        // interrupted sleep is caught and still counts as an attempt.
        var attempts = 0
        while (!getLazyComponent().networkConnected() && attempts < maxAttempts) {
            runCatching { Thread.sleep(waitTimeMs) }
            attempts++
        }
    }

    /**
     * Fetched from App.appContext on first use, not from appContext, and reused for every later
     * check.
     */
    private val networkMonitor: NetworkMonitor by lazy { App.settings.networkMonitor }
    fun getLazyComponent(): NetworkMonitor = networkMonitor
}
