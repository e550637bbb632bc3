/*
 * Presenter for a scoped-storage migration screen. User actions go to
 * ScopedStorageMigrationManager, and manager state flows back to the attached BrowserStateView.
 * attachView first pushes a snapshot of idle, migration, internal-storage and override state. It
 * then subscribes to three manager subjects, delivered on the main thread and held in disposables,
 * and observes WorkManager infos tagged SCOPED_STORAGE_WORKER_TAG through LiveData. onChanged
 * turns each work-info list into a status message, and detachView removes the LiveData observer,
 * which observeForever would otherwise keep alive.
 */
package unnamed

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Date
import java.util.concurrent.TimeUnit

@SuppressLint("RestrictedApi", "VisibleForTests")
class ScopedStorageMigrationPresenter(
    val migrationManager: ScopedStorageMigrationManager,
    val workManager: WorkManager
) : BasePresenter<BrowserStateView>(), Observer<List<WorkInfo>> {
    /**
     * Set by attachView and kept so detachView can remove this observer; null until the first
     * attach.
     */
    var workInfoLiveData: LiveData<List<WorkInfo>>? = null

    fun showRetryState() {
        val view = view ?: return
        view.onSyncComplete()
    }

    fun showErrorState() {
        val view = view ?: return
        view.showLoading()
    }

    /**
     * The manager is updated even with no view attached; only the view update is skipped.
     */
    fun setMigrationRequired(isRequired: Boolean) {
        migrationManager.setIdleOverride(isRequired)
        val view = view ?: return
        view.setIdleCheckRequired(isRequired)
    }

    // Puts each bracket and comma of the constraint's toString() on its own line, indenting by nesting level.
    fun PdfLoaderConfig.prettyPrint(): String {
        // level counts the open brackets and indent gives four spaces per level. Example: "A(b,
        // [c])" becomes lines "A(", "    b,", "    [", "        c", "    ]", ")".
        var level = 0
        fun indent(size: Int) = "".padStart(level * size)
        val ks = toString()
        val sb = StringBuilder(ks.length)
        var i = 0
        while (i < ks.length) {
            val ch = ks[i++]

            when (ch) {
                '(', '[', '{' -> {
                    level++

                    sb.append(ch)
                    sb.append('\n')

                    sb.append(indent(4))
                }

                ')', ']', '}' -> {
                    // Brackets must close after they open: a leading ')' sends level to -1, and
                    // padStart rejects a negative length.
                    level--

                    sb.append('\n')

                    sb.append(indent(4))

                    sb.append(ch)
                }

                ',' -> {
                    sb.append(ch)
                    sb.append('\n')

                    sb.append(indent(4))

                    // Drops the one space after a comma so the next line starts exactly at the
                    // indent; "a, b" yields "a," then "    b".
                    if (i < ks.length && ks[i] == ' ') {
                        i++
                    }
                }

                else -> sb.append(ch)
            }
        }

        return sb.toString()
    }

    /**
     * The config is read before the view check, so the manager is queried even when detached.
     */
    fun displayMigrationState() {
        val migrationConfig = migrationManager.getMigrationConfig()
        val view = view ?: return

        view.showConstraints(migrationConfig.prettyPrint())
    }

    fun startMigrationStep() {
        migrationManager.scheduleConstraintCheck()
    }

    fun continueMigrationStep() {
        migrationManager.scheduleIdleCheck()
    }

    fun finishMigrationStep() {
        migrationManager.scheduleFilesMigration()
    }

    fun retryMigrationStep() {
        migrationManager.scheduleLogUpload()
    }

    fun startValidationStep() {
        migrationManager.scheduleValidationCheck()
    }

    /**
     * Without an override only the loading indicator is hidden; with one, the override is cleared
     * and the view is left untouched.
     */
    fun checkMigrationStatus() {
        val isOverridden = migrationManager.isSwitchboardOverridden()

        if (!isOverridden) {
            val view = view ?: return
            view.hideLoading()
            return
        }

        setSwitchboardOverride(false)

    }
    override fun detachView() {
        super.detachView()
        // observeForever has no lifecycle owner, so without this removal the LiveData keeps
        // calling onChanged after detach.
        workInfoLiveData?.removeObserver(this)
    }

    override fun onChanged(value: List<WorkInfo>) {
        // Keeps every work info whose state is anything but CANCELLED; only these drive the
        // message below.
        val cancelledTasks = mutableListOf<WorkInfo>()
        value.forEach {
            if (it.state != WorkInfo.State.CANCELLED)
                cancelledTasks.add(it)
        }

        // Checks run in priority order and the first match wins: none left, any RUNNING, any
        // FAILED, then not all SUCCEEDED. A list mixing SUCCEEDED and ENQUEUED reports the queued
        // message.
        run block@{
            if (cancelledTasks.isEmpty()) {
                view?.showError("No worker queued")
                return@block
            }

            if (cancelledTasks.any { work -> work.state == WorkInfo.State.RUNNING }) {
                view?.showError("Worker is running")
                return@block
            }

            if (cancelledTasks.any { work -> work.state == WorkInfo.State.FAILED }) {
                view?.showError("Worker did not complete migration")
                return@block
            }

            if (!cancelledTasks.all { work ->
                work.state == WorkInfo.State.SUCCEEDED
            }) {
                if (cancelledTasks.any { work ->
                        work.state == WorkInfo.State.ENQUEUED || work.state == WorkInfo.State.BLOCKED
                    }) {
                    // Tags of all remaining works are pooled, and the first that contains
                    // "Schedule:" is used. The prefix is stripped and the rest is parsed as
                    // seconds, then multiplied by 1000 for Date; a rest of 60 becomes Date(60000).
                    // A missing tag or a non-numeric rest gives "undefined".
                    val schedule = cancelledTasks
                        .fold(mutableListOf<String>()) { acc, work -> acc.apply { addAll(work.tags) } }
                        .firstOrNull { it.contains("Schedule:") }
                        ?.let { scheduleTag ->
                            runCatching {
                                val timestamp = scheduleTag.replace("Schedule:", "").toLong()
                                Date(timestamp * 1000).toString()
                            }.getOrNull()
                        } ?: "undefined"

                    view?.showError("Worker is queued @ $schedule")
                }

                return@block
            }

            view?.showError("Worker successfully migrated")
        }

        // Logged after every update, whichever message was shown.
        ErrorLogger.log("Migration work update: ${cancelledTasks.toTypedArray().contentToString()}")
    }

    fun setSwitchboardOverride(isOverriden: Boolean) {
        migrationManager.setSwitchboardOverride(isOverriden)
    }

    /**
     * Cancels work first, then sets the device state, turns internal storage off and clears logs;
     * it differs from declineConsent only in CONSENT versus NONE.
     */
    fun acceptConsent() {
        migrationManager.cancelAllWork()
        migrationManager.overrideDeviceStates(SignupStatus.CONSENT)
        migrationManager.setInternalStorage(false)
        deleteLogFiles()
    }

    fun declineConsent() {
        migrationManager.cancelAllWork()
        migrationManager.overrideDeviceStates(SignupStatus.NONE)
        migrationManager.setInternalStorage(false)
        deleteLogFiles()

    }

    fun scheduleMigrationWork(hours: Int, minutes: Int) {
        // Example: hours 1 and minutes 30 give 3,600,000 + 1,800,000 = 5,400,000 ms.
        val time = TimeUnit.HOURS.toMillis(hours.toLong()) + TimeUnit.MINUTES.toMillis(minutes.toLong())
        migrationManager.overrideDeviceStates(SignupStatus.SWITCHBOARD_CONSTRAINTS)
        migrationManager.scheduleMigrationWork(time, ExistingWorkPolicy.REPLACE)
    }

    /**
     * Same steps as declineConsent.
     */
    fun resetToDefault() {
        migrationManager.cancelAllWork()
        migrationManager.overrideDeviceStates(SignupStatus.NONE)
        migrationManager.setInternalStorage(false)
        deleteLogFiles()
    }

    fun startMigrationRecovery() {
        migrationManager.cancelWorkerTag()
    }

    fun deleteLogFiles() {
        // fromCallable defers resetMigrationState until subscription; the message appears only if
        // a view is still attached when it completes.
        Single.fromCallable {
            migrationManager.resetMigrationState()
        }.subscribeSingleTracked(disposables) {
            val view = view ?: return@subscribeSingleTracked
            view.showMessage(message = "Log files deleted.")
        }
    }

    override fun attachView(view: BrowserStateView) {
        super.attachView(view)
        // Current values are pushed synchronously so the view is filled before the subjects emit.
        view.setIdleCheckRequired(migrationManager.isIdleRequired())
        view.renderState(migrationManager.getMigrationState())
        view.setUsingInternalStorage(migrationManager.isInternalStorage())
        view.setSwitchboardOverridden(migrationManager.hasSwitchboardOverrideKey())

        // Each subject is subscribed on the background scheduler and delivered on the main thread,
        // so view calls stay on the UI thread; disposables holds the subscriptions.
        disposables.add(
            migrationManager.getStateSubject()
                .subscribeOn(SchedulerProvider.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::renderState)
        )

        disposables.add(
            migrationManager.getInternalStorageSubject()
                .subscribeOn(SchedulerProvider.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::setUsingInternalStorage)
        )

        disposables.add(
            migrationManager.getSwitchboardOverrideSubject()
                .subscribeOn(SchedulerProvider.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::setSwitchboardOverridden)
        )

        workInfoLiveData = workManager.getWorkInfosByTagLiveData("SCOPED_STORAGE_WORKER_TAG")
        // Each attach replaces workInfoLiveData, so detachView removes the observer only from the
        // latest one.
        workInfoLiveData?.observeForever(this)
    }
}
