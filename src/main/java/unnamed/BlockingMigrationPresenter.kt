/*
 * Drives the blocking migration screen: start reports an analytics event, subscribes to migration
 * state and network status into disposables, and starts the migration only when a network is
 * connected. Migration updates flow through handleMigrationStatus into the view, and lastProgress
 * carries the bar's value between updates. Once the migration is finished the presenter registers
 * with ForegroundTracker, and leaving the foreground then sets the rewrite boot flag, removes the
 * app's tasks and ends the process.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import com.galtetor.app.migration.rewrite.RewriteMigrationController
import kotlin.math.max
import kotlin.random.Random

class BlockingMigrationPresenter(
    private val context: Context,
    private val migrationManager: RewriteMigrationController,
    private val networkMonitor: NetworkMonitor,
    override val id: String = "BlockingRewriteMigration"
) : BasePresenter2<BlockingMigrationView>(), ForegroundTracker.ForegroundListener {

    /**
     * Last shown percentage, fed back into computeProgress so the bar advances, and reset to 0 on
     * error.
     */
    private var lastProgress = 0

    override fun start() {
        super.start()
        migrationManager.report(AnalyticsEvents.migrationRewriteBlockingView)
        migrationManager.observeMigrationState2().subscribeTracked(disposables, ::handleMigrationStatus)
        if (networkMonitor.networkConnected()) {
            migrationManager.startBlockingMigration()
            view?.setPremiumVisible(networkMonitor.networkMetered)
        } else {
            view?.hideDeleting()
        }
        networkMonitor.networkStatus.subscribeTracked(disposables, ::handleNetworkStatus)
    }

    private fun handleMigrationStatus(status: BlockingMigrationStatus) {
        when (status.migrationState) {
            TaskState.FINISHED -> {
                migrationManager.log("Blocking migration finished, attaching app focus listener")
                // The listener is added only here, so backgrounding reaches the exit path only
                // after the migration finished.
                ForegroundTracker.addListener(this)
                view?.let {
                    it.showProgress(false, 100)
                    it.setProgressVisible(true)
                    it.showDeleting()
                    it.setPremiumVisible(false)
                    it.showContent()
                }
            }
            TaskState.ERROR -> {
                lastProgress = 0
                // Contact support appears once three or more errors have been counted.
                view?.setContactSupportVisible(status.errorCount >= 3)
            }
            else -> {
                view?.setProgressVisible(false)
                // Client and server state values are summed into one step count before being
                // mapped to a percentage.
                lastProgress = computeProgress(status.clientStatus.value + status.serverStatus.value, lastProgress)
                view?.showProgress(status.migrationState == TaskState.RUNNING, lastProgress)
            }
        }
    }

    // Maps the combined migration state to a percentage, with some jitter so the bar keeps moving.
    fun computeProgress(currentMigrationStateSum: Int, lastReportedProgress: Int): Int {
        // Only the exact final sum gives 100; every other result is capped at 99 below.
        if (currentMigrationStateSum == (MigrationState.MIGRATED.value + SyncState2.FILES_MIGRATED.value)) {
            return 100
        }
        // Example: if MIGRATED plus FILES_MIGRATED were 20, the step is 95 / 19 = 5.0 and
        // rangeHalf is max(5, 2) = 5, so a sum of 5 gives 20 plus jitter in -5..5, then at least
        // lastReportedProgress + 1..3, clamped to 0..99.
        val progressStep = 95 / (MigrationState.MIGRATED.value + SyncState2.FILES_MIGRATED.value - 1).toDouble()
        val rangeHalf = max(5, (progressStep / 2).toInt())
        val currentProgress = ((currentMigrationStateSum - 1) * progressStep).toInt() + Random.nextInt(-rangeHalf, rangeHalf + 1)
        // Taking the max with the last report plus 1..3 keeps jitter from lowering the bar below
        // the previous value.
        val nextProgress = max(currentProgress, lastReportedProgress + Random.nextInt(1, 4))
        return nextProgress.coerceIn(0, 99)
    }

    private fun handleNetworkStatus(status: NetworkMonitor.NetworkStatus) {
        when {
            // After the migration finished, network changes are ignored so it is not started
            // again.
            migrationManager.migrationState2 == TaskState.FINISHED -> Unit
            status.isNetworkConnected -> {
                view?.showDeleting()
                view?.setPremiumVisible(status.isNetworkMetered)
                migrationManager.startBlockingMigration()
            }
            else -> view?.hideDeleting()
        }
    }

    fun onRestartRequested() {
        when (migrationManager.migrationState2) {
            TaskState.FINISHED -> {
                migrationManager.log("Migration finished, setting rewrite boot flag from restart request")
                migrationManager.updateRewriteBootFlag().subscribeTracked(disposables, ::onBootFlagUpdatedOnRestart)
            }
            else -> view?.showError()
        }
    }

    private fun onBootFlagUpdatedOnRestart(success: Boolean) {
        migrationManager.log("Rewrite boot flag change on restart, success = $success")
        if (success) {
            view?.showError()
        }
    }

    override fun onBackground() {
        when (migrationManager.migrationState2) {
            TaskState.FINISHED -> {
                migrationManager.log("Blocking migration on lose focus, switching boot flag to Rewrite")
                // The exit runs whatever success value the boot flag update reports.
                migrationManager.updateRewriteBootFlag().subscribe(::exitAppOnFocusLoss)
            }
            else -> Unit
        }
    }

    private fun exitAppOnFocusLoss(success: Boolean) {
        migrationManager.log("Rewrite boot flag change on lose focus, success = $success")
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val tasks = activityManager.appTasks
        tasks.forEach { task ->
            task.finishAndRemoveTask()
        }
        // Tasks are removed first so the app leaves the recents list, then the process ends with
        // status 0.
        Runtime.getRuntime().exit(0)
    }

    companion object
}
