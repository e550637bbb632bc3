/*
 * Decides whether the lock screen must be shown, combining a `locked` flag with an optional
 * 30-second PIN grace window and a telemetry start-up delay. `onBackground` sets the flag, and
 * `unlock` or `scheduleLock` clear it. `scheduleLock` and `updateLastActive` stamp
 * `lastActiveTime`, which `shouldLock` compares against the clock. Every public entry point first
 * runs `ensureLoaded`, which blocks on the manifest the first time, so call `loadManifest` from a
 * worker thread beforehand.
 */
package unnamed

import androidx.annotation.WorkerThread
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import io.reactivex.Single

class AppLockManager(
    private val accountManifestSingle: Single<AccountManifest>,
    private val lockScreenSettings: LockScreenSettings,
    private val faceDownLockSensor: FaceDownLockDetector,
    private val identityStore: IdentityStore,
    private val passwordStorage: PinPreferences2,
    private val mediaRepository: MediaRepository,
    private val albumPasswords: AlbumLockManager,
    override val id: String = "pvAppLock"
) : ForegroundTracker.ForegroundListener {

    val lock: Any = Any()
    /**
     * Starts true, so a new instance requires an unlock before the app opens.
     */
    private var locked: Boolean = true
    private var lastActiveTime: Long = 0L
    private lateinit var accountManifest: AccountManifest

    @WorkerThread
    fun loadManifest() {
        ensureLoaded()
    }

    private fun ensureLoaded() {
        ForegroundTracker.addListener(this, true)
        if (!this::accountManifest.isInitialized) {
            // `blockingGet` blocks the caller until the manifest arrives. Later calls reuse the
            // stored value.
            accountManifest = accountManifestSingle.blockingGet()
        }
    }

    fun shouldLock(): Boolean {
        ensureLoaded()
        // Example: last active at 10,000 ms and now 35,000 ms gives a gap of 25,000, which is at
        // most 30,000, so `pinTimeout` is true and no lock is required. A `lastActiveTime` later
        // than now never counts as within the window.
        val currentTime = System.currentTimeMillis()
        // With PIN timeout enabled, the app stays unlocked for 30 seconds after the last activity.
        val pinTimeout = accountManifest.hasFeature(AccountFeature.PIN_TIMEOUT) && lockScreenSettings.isPinTimeout
                && lastActiveTime < currentTime && (currentTime - lastActiveTime <= 30_000L)
        val delayedForTelemetry = Telemetry.shouldDelayAppStartForEventReporting() && !App.initialized.get()
        return !pinTimeout && locked && !delayedForTelemetry
    }

    // Updates `lastActiveTime` variable to current time to manage PinTimeout behaviour.
    fun scheduleLock() {
        ensureLoaded()
        lastActiveTime = System.currentTimeMillis()
        unlock()
        runOnScheduler(AppSchedulers.background()) {
            AccountPolicy.getOrCreateDefaultFolder(accountManifest)
        }
    }

    fun unlock() {
        locked = false
        PrivateActivity.requestForceUnlock(true)
        Telemetry.flush()
    }

    fun updateLastActive() {
        // Refreshed only while unlocked, so activity behind the lock cannot extend the grace
        // window.
        if (!locked) {
            lastActiveTime = System.currentTimeMillis()
        }
    }

    override fun onForeground() {
        faceDownLockSensor.begin()
    }

    override fun onBackground() {
        locked = true
        faceDownLockSensor.end()
        albumPasswords.clearUnlocked()
        App.initialized.set(true)
    }
}
