/*
 * Decides whether the installed build should see no prompt, a suggested update, a forced update or
 * a blocked app. It compares version code 6930 with remote values under the "forced-update" flag
 * and with Play in-app update info. checkUpdateStatus fetches and caches an AppUpdateInfo, which
 * the start-flow methods and isFlexibleUpdateDue need, so it must run first. A finished download
 * reaches observers through a replaying relay, and the install is completed when the app goes to
 * the background. A stored timestamp spaces out suggested prompts, and most steps send analytics
 * events with version details.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.galtetor.app.App
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.Single
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.milliseconds

class InAppUpdateManager(
    private val context: Context,
    private val timeKeeper: TimeKeeper,
    private val switchboard: SwitchboardConfigManager,
    private val analytics: AnalyticsDispatcher,
) : ForegroundTracker.ForegroundListener {
    /**
     * Set only by checkUpdateStatus and null until a check gets a result; while it is null, both
     * start-flow methods and isFlexibleUpdateDue return false.
     */
    private var updateInfo: AppUpdateInfo? = null
    private var flexibleCounter: Long = 0
    /**
     * Keeps the "flexible-counter" timestamp across restarts; getFlexibleCounter reads the value
     * from here, not from the field above.
     */
    private val prefs: SharedPreferences = context.sharedPreferences("forced-update")

    override val id = "update-manager"

    override fun onForeground() {
        ForegroundTracker.ForegroundListener.ListenerDefaults.onAttached(this)
    }

    /**
     * Although lazy, the listener registration in init creates the client while this manager is
     * being constructed.
     */
    private val appUpdateManager = lazy { AppUpdateManagerFactory.create(context) }

    fun getAppUpdateManager() = appUpdateManager.value

    /**
     * Returns -1 when the flag is off or the value is missing, so every "6930 <" test against it
     * is false.
     */
    fun getForcedUpdateVersion() =
        when (switchboard.getBooleanFlag("forced-update", false)) {
            false -> -1
            true -> switchboard.getFeatureValues("forced-update")?.getInt("forced-update-version") ?: -1
        }

    fun getSuggestedUpdateVersion() =
        when (switchboard.getBooleanFlag("forced-update", false)) {
            false -> -1
            true -> switchboard.getFeatureValues("forced-update")?.getInt("suggested-update-version") ?: -1
        }

    /**
     * Falls back to Int.MAX_VALUE so that, without remote data, the day threshold is effectively
     * never reached.
     */
    fun getSuggestedUpdateFrequencyDays() =
        when (switchboard.getBooleanFlag("forced-update", false)) {
            false -> Int.MAX_VALUE
            true -> switchboard.getFeatureValues("forced-update")?.getInt("suggested-update-frequency-days") ?: Int.MAX_VALUE
        }

    fun getFlexibleCounter() = prefs.getLong("flexible-counter", 0)

    fun isForcedUpdateBlocking() =
        when (switchboard.getBooleanFlag("forced-update", false)) {
            false -> false
            true -> switchboard.getFeatureValues("forced-update")?.getBoolean("is-forced-update-blocking") ?: false
        }

    /**
     * Replays its latest value to new subscribers, so once true is accepted, later observers get
     * true at once; nothing here ever feeds it false.
     */
    private val updateStateSubject = BehaviorRelay.create<Boolean>()

    init {
        ForegroundTracker.addListener(this, false)
        // Install status 11: the update has been downloaded
        getAppUpdateManager().registerListener(InstallStateUpdatedListener { installState ->
            if (installState.installStatus() == 11) {
                updateStateSubject.accept(true)
            }
        })
    }

    fun completeUpdate() {
        analytics.dispatchEvent(AnalyticsEvents.suggestedUpdateCompleted, buildAnalyticsParams(getSuggestedUpdateVersion()))
        getAppUpdateManager().completeUpdate()
    }

    /**
     * Hands out the relay only when the suggested version is above the installed one, and
     * otherwise a single false. The current status is also queried because the init listener only
     * sees later changes, so an update that finished downloading earlier still emits true.
     */
    fun observeUpdateDownloaded(): Observable<Boolean> {
        // 6930 is the version code of the installed build
        if (6930 < getSuggestedUpdateVersion() && switchboard.getBooleanFlag("forced-update", false)) {
            val task = getAppUpdateManager().getAppUpdateInfo()
            if (task.isComplete) {
                val info = runCatching { task.result as AppUpdateInfo }.getOrNull()

                if (info != null && info.installStatus() == 11) {
                    updateStateSubject.accept(true)
                }
            } else {
                // Sends a fresh request instead of reusing the pending task; if that request
                // fails, nothing is emitted.
                getAppUpdateManager()
                    .getAppUpdateInfo()
                    .addOnSuccessListener { info ->
                        if (info.installStatus() == 11) {
                            updateStateSubject.accept(true)
                        }
                    }
            }

            return updateStateSubject
        }

        return Observable.just(false)
    }

    /**
     * Completes an already-downloaded update when the app leaves the foreground, whatever the
     * remote flag says.
     */
    override fun onBackground() {
        val task = getAppUpdateManager().getAppUpdateInfo()
        if (task.isComplete) {
            // runCatching turns the throwing result of a failed task into null, so nothing is
            // completed.
            val info = runCatching { task.result as AppUpdateInfo }.getOrNull()

            if (info != null && info.installStatus() == 11) {
                analytics.dispatchEvent(AnalyticsEvents.suggestedUpdateCompleted, buildAnalyticsParams(getSuggestedUpdateVersion()))
                getAppUpdateManager().completeUpdate()
            }
            return
        }

        getAppUpdateManager()
            .getAppUpdateInfo()
            .addOnSuccessListener { info ->
                if (info.installStatus() == 11) {
                    analytics.dispatchEvent(AnalyticsEvents.suggestedUpdateCompleted, buildAnalyticsParams(getSuggestedUpdateVersion()))
                    getAppUpdateManager().completeUpdate()
                }
            }
    }

    fun checkUpdateStatus(): Single<UpdateStatus> {
        if (6930 < getSuggestedUpdateVersion() && switchboard.getBooleanFlag("forced-update", false)) {
            val task = getAppUpdateManager().getAppUpdateInfo()

            if (task.isComplete) {
                val info = runCatching { task.result as AppUpdateInfo }.getOrNull()
                updateInfo = info
                // A failed task gives null info, which resolves the same as "no update available".
                return Single.just(resolveUpdateType(info?.updateAvailability() == 2))
            }

            // If no info arrives within 1000 ms, including when the task fails and the success
            // listener never fires, the timeout error falls back to resolveUpdateType(false),
            // which can still give APP_BLOCKED.
            return Single
                .create<UpdateStatus>({ emitter ->
                    task.addOnSuccessListener { info ->
                        updateInfo = info
                        emitter.onSuccess(resolveUpdateType(info.updateAvailability() == 2))
                    }
                }).timeout(1000, TimeUnit.MILLISECONDS)
                .onErrorResumeNext { Single.just(resolveUpdateType(false)) }
        }

        return Single.just(UpdateStatus.NONE)
    }

    /**
     * Branches are checked in order. For example, with suggested 7000, forced 6900 and an update
     * available, the result is SUGGESTED_UPDATE. With forced 7000, no update and blocking on, it
     * is APP_BLOCKED. With the flag off, suggested is -1, so the result is NONE.
     */
    fun resolveUpdateType(isUpdateAvailable: Boolean): UpdateStatus {
        when {
            6930 >= getSuggestedUpdateVersion() -> return UpdateStatus.NONE
            6930 >= getForcedUpdateVersion() && isUpdateAvailable -> return UpdateStatus.SUGGESTED_UPDATE
            6930 < getForcedUpdateVersion() && isUpdateAvailable -> return UpdateStatus.FORCED_UPDATE
            6930 < getForcedUpdateVersion() && !isUpdateAvailable && isForcedUpdateBlocking() ->
                return UpdateStatus.APP_BLOCKED
        }

        return UpdateStatus.NONE
    }

    /**
     * Returns false without opening a flow if no check has stored info yet; the result arrives
     * later through onImmediateUpdateResult.
     */
    fun startImmediateUpdate(resultLauncher: ActivityResultLauncher<IntentSenderRequest>): Boolean {
        val currentUpdateInfo =
            updateInfo ?: return false

        getAppUpdateManager().startUpdateFlowForResult(currentUpdateInfo, resultLauncher, AppUpdateOptions.defaultOptions(0))
        analytics.dispatchEvent(AnalyticsEvents.suggestedUpdateView, buildAnalyticsParams(getSuggestedUpdateVersion()))

        return true
    }

    /**
     * Same precondition as startImmediateUpdate; its result is reported through
     * onFlexibleUpdateResult.
     */
    fun startFlexibleUpdate(resultLauncher: ActivityResultLauncher<IntentSenderRequest>): Boolean {
        val currentUpdateInfo =
            updateInfo ?: return false
        getAppUpdateManager().startUpdateFlowForResult(currentUpdateInfo, resultLauncher, AppUpdateOptions.defaultOptions(1))
        analytics.dispatchEvent(AnalyticsEvents.forcedUpdateView, buildAnalyticsParams(getForcedUpdateVersion()))
        return true
    }

    fun trackForcedUpdateShown() {
        analytics.dispatchEvent(AnalyticsEvents.forcedUpdateAppBlocked, buildAnalyticsParams(getForcedUpdateVersion()))
    }

    fun onFlexibleUpdateResult(resultCode: Int) {
        when (resultCode) {
            Activity.RESULT_OK ->
                analytics.dispatchEvent(AnalyticsEvents.forcedUpdateConfirmed, buildAnalyticsParams(getSuggestedUpdateVersion()))

            else ->
                analytics.dispatchEvent(AnalyticsEvents.forcedUpdateDismissed, buildAnalyticsParams(getSuggestedUpdateVersion()))
        }
    }

    fun onImmediateUpdateResult(resultCode: Int) {
        when (resultCode) {
            Activity.RESULT_OK ->
                analytics.dispatchEvent(
                    AnalyticsEvents.suggestedUpdateConfirmed,
                    buildAnalyticsParams(getSuggestedUpdateVersion()),
                )

            else ->
                analytics.dispatchEvent(
                    AnalyticsEvents.suggestedUpdateDismissed,
                    buildAnalyticsParams(getSuggestedUpdateVersion()),
                )
        }
    }

    fun setFlexibleCounter(value: Long) {
        flexibleCounter = value

        prefs
            .edit()
            .apply {
                putLong("flexible-counter", value)
                // Inside the scope block, the bare apply() is Editor.apply, which writes the value
                // asynchronously.
                apply()
            }
    }

    fun resetFlexibleCounter() {
        // Stores the current time, so the next suggested prompt waits
        // getSuggestedUpdateFrequencyDays days from now.
        setFlexibleCounter(timeKeeper.now())
    }

    fun isFlexibleUpdateDue(): Boolean {
        val info = updateInfo ?: return false

        // Only a pending suggested update can be due; with the flag off the suggested version is
        // -1, which resolves to NONE.
        if (resolveUpdateType(info.updateAvailability() == 2) != UpdateStatus.SUGGESTED_UPDATE) return false

        // The difference is taken as milliseconds and rounded down to whole days. For example,
        // 259,200,000 ms is 3 days, which meets a frequency of 3.
        return timeKeeper.now().minus(getFlexibleCounter()).milliseconds.inWholeDays >=
            getSuggestedUpdateFrequencyDays()
    }

    fun buildAnalyticsParams(requiredVersion: Int) =
        mapOf(
            "current version code" to 6930,
            "current version name" to "14.14.0",
            "required version code" to requiredVersion,
            "available update version code" to (updateInfo?.availableVersionCode() ?: 0),
            "rewrite status" to App.accountStore.manifestRepository().manifestV2Single().blockingGet().profileRecord.rewriteStatus2.value,
        )

    companion object
}
