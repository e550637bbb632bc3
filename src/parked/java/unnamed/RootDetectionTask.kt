/*
 * Runs Bugsnag's root check as a future. compute stores the detector's answer in isRooted and
 * calls the client observable's e() before returning that answer.
 */
package unnamed

import com.bugsnag.android.RootDetector

class RootDetectionTask(val deviceBuildInfo: com.bugsnag.android.DeviceBuildInfo, val clientObservable: com.bugsnag.android.ClientObservable, val logger: LogSink) : ThreadSafeFuture<Boolean>() {

    var isRooted: Boolean = false

    override fun compute(): Boolean {
        val rootFuture: RootDetector = RootDetector(
            deviceBuildInfo,
            logger = logger
        )
        isRooted = rootFuture.isRooted()
        clientObservable.e()

        return isRooted;
    }

    fun startWorkerThread() {
        val worker = Thread(this, "Bugsnag Worker")
        // A daemon thread at minimum priority never keeps the JVM running, and the scheduler
        // favours other threads over it.
        worker.priority = Thread.MIN_PRIORITY
        worker.setDaemon(true)
        worker.start()
    }
}
