/*
 * Guards app screens behind a lock screen. Each subclass's content is hidden under a solid overlay
 * from creation until a PIN, calculator or alternate lock view is passed. onResume decides whether
 * to lock, using shared companion flags and timestamps, the lock status from the API client and
 * any expected activity result. If it locks, showLockScreen builds the lock view, shows it in a
 * full-screen dialog and attaches a break-in camera. lockListener handles keystrokes, submission
 * and back presses. Navigation overrides track whether the screen is leaving for one of the app's
 * own activities, so that onPause and onStop do not treat it as the user leaving the app.
 */
package com.galtetor.app.base.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDialog
import com.galtetor.app.App
import com.galtetor.app.lockscreen.resetpassword.PasswordResetActivity
import com.galtetor.app.main.MainActivity
import com.galtetor.app.rewrite.redesign.main.PvMainActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvNoStoragePermissionActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import unnamed.AccentColorIds
import unnamed.AccountManager2
import unnamed.AccountPinActions
import unnamed.AccountPolicy
import unnamed.AppPreferences2
import unnamed.BaseLockScreenView
import unnamed.BaseView
import unnamed.CommonLoginSync
import unnamed.BreakinCamera
import unnamed.Calculator
import unnamed.CaptureScreen
import unnamed.ContainerView
import unnamed.DebugFlags
import unnamed.DecoyMode
import unnamed.DensityUtils
import unnamed.DrawableIds
import unnamed.FeatureFlags3
import unnamed.LauncherAlias
import unnamed.LazyFactory
import unnamed.LockScreenView
import unnamed.LockScreenView2
import unnamed.LockSettingsMigration
import unnamed.Logger2
import unnamed.ManifestId
import unnamed.PinPreferences
import unnamed.PinSyncState
import unnamed.PremiumFeature2
import unnamed.RewriteManager
import unnamed.runOnScheduler
import unnamed.SchedulerProvider
import unnamed.SecretDoorManager
import unnamed.Telemetry
import unnamed.Theme
import unnamed.ViewIds
import unnamed.ViewUtils
import unnamed.dismissSafely
import unnamed.showSafely

/**
 * Subclasses supply only their layout and may override onResumeUnlocked to run once the lock is
 * passed; the base class must keep calling hideOverlay there.
 */
abstract class PrivateActivity : ThemedActivity(), BaseView {

    /**
     * Set when the screen is finishing or starting a declared activity of this package; it keeps
     * onPause from showing the overlay and onStop from marking the app for locking.
     */
    var exiting = false
    private var currentView: View? = null
    private var container: LockScreenView? = null
    private var captureIntent = false
    private var dialog: Dialog? = null
    /**
     * Whether onCreate received a saved state bundle; read through isRestored.
     */
    private var restored = false
    /**
     * Plain full-size view in the lock background color laid over the content; it is created on
     * demand and removed on unlock.
     */
    private var overlay: View? = null
    /**
     * Break-in camera attached by showLockScreen. It is detached whenever the lock is passed,
     * dismissed by back, or the screen pauses or stops.
     */
    private var pinCallback: CaptureScreen? = null
    private val disposables = CompositeDisposable()
    /**
     * Resolved once, on first read, from the current theme. Both the overlay view and the lock
     * dialog window use this color.
     */
    private val lazyColor = LazyFactory.createSynchronizedLazy {
        this.computeColor()
    }
    private val overlayColor: Int get() = lazyColor.value

    /**
     * Request code mapped to the time expectActivityResult was called; onActivityResult removes
     * the entry whatever the outcome.
     */
    private val requestTimes = mutableMapOf<Int, Long>()

    /**
     * Callbacks from whichever lock view is showing: the calculator, the container view, or
     * LockScreenView2.
     */
    private val lockListener = object : BaseLockScreenView.ResultListener {

        // Each typed entry makes the break-in camera capture and receive the entry.
        override fun onEntryAdded(entry: String) {
            pinCallback?.apply {
                capture()
                onPinEntered(entry)
            }
        }

        // Runs after a correct entry. It resets the shared lock flags, records the unlock time,
        // detaches the camera and migrates lock settings, then either reveals this screen or
        // switches to the vault the entry belongs to.
        override fun onEntrySubmitted(entry: String) {
            val app = App

            // Reads the account manifest on a background scheduler because blockingGet would
            // otherwise block the main thread while the email is copied into settings.
            runOnScheduler(SchedulerProvider.background()) {
                val accountManifest = app.accountStore.getManifestSource().current().blockingGet()
                app.accountStore.getSettingsStore().email = AccountPolicy.getOrCreateDefaultFolder(accountManifest).email
            }
            // Clearing initialized and both flags means the next onResume will not lock again
            // until onStop or setPendingUnlockIfIdle sets them.
            app.initialized.set(false)
            pendingUnlock = false
            forceUnlock = false
            app.clearAlbumPasswords()

            // Starts the 30 s grace window checked by isUnlockRequired.
            PrivateActivity.unlockTimestamp = System.currentTimeMillis()
            Telemetry.startSession()

            pinCallback?.apply {
                setDismissCallback(null)
                pinCallback = null
            }

            val lockSettings = app.eventLogger
            LockSettingsMigration.migrateToCommonLogin(
                entry,
                lockSettings,
                app.dataStore,
                app.accountStore.getManifestSource().current().blockingGet().settingsRecord,
                app.apiClient
            )

            // A non-null result means the entry opens the other vault, so this screen is replaced
            // rather than revealed.
            val changedType = determineEntryType(entry)

            val newRewrite = app.instance.rewriteManager.shouldUseRewrite("onValid pin entry")

            // Only LockScreenView2 animates a reveal or switches vaults. The calculator and
            // container views unlock in place at once.
            if (container is LockScreenView2) {
                val lockScreen = container as LockScreenView2
                if (changedType == null) {
                    lockScreen.animateRevealDefault {
                        showSyncStarted()
                        onResumeUnlocked()
                    }
                } else {
                    // With the rewrite on, the vault is cleared to the target mode and albums
                    // resync in the background before the decoy browser opens. Otherwise the key
                    // store's default type is switched and MainActivity opens.
                    val i = when {
                        newRewrite -> {
                            app.settings
                                    .albumRepository
                                    .clearVault(if (changedType == ManifestId.FAKE) DecoyMode.DECOY else DecoyMode.REAL)
                            app.settings.albumRepository.syncAlbums().onErrorComplete().subscribe()
                            PvMainActivity.createDecoyBrowserIntent(this@PrivateActivity)
                        }
                        else -> {
                            app.session.keyStore.defaultType = changedType
                            MainActivity.newIntent(this@PrivateActivity)
                        }
                    }
                    // The new screen starts without a transition and this one finishes, so the
                    // unlocked content of the previous vault is never shown.
                    startActivity(i)
                    overridePendingTransition(0, 0)
                    finish()
                }

            } else {
                showSyncStarted()
                onResumeUnlocked()
            }

            // The entry is cached only when the active vault is the real or primary one, so a
            // decoy PIN is never cached.
            if (newRewrite) {
                if (app.settings.albumRepository.vaultType2 == DecoyMode.REAL) app.updateCachedValue(entry)
            } else {
                if (app.session.keyStore
                        .defaultType == ManifestId.PRIMARY
                ) app.updateCachedValue(entry)
            }
        }

        // Back on the lock screen sends the user home and finishes this screen instead of
        // revealing the content.
        override fun onBackPressed() {
            pinCallback?.apply {
                setDismissCallback(null)
                pinCallback = null
            }

            // The startActivity override below resets exiting to false, because the home intent
            // names no component; the later finish call sets it back to true.
            exiting = true
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
    }

    private fun computeColor() = DensityUtils.resolveColor(this, AccentColorIds.lockBackground)

    /**
     * The overlay is added to the content frame only once. Later calls just make it visible again,
     * so repeated lifecycle calls never stack views.
     */
    private fun showOverlay() {
        val rootView = findViewById<ViewGroup>(android.R.id.content) as FrameLayout
        if (overlay == null) {
            overlay = View(this).apply {
                setBackgroundColor(overlayColor)
            }
            rootView.addView(
                overlay,
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            )
        }

        overlay?.apply { ViewUtils.setVisible(this, true) }
    }

    /**
     * Removes the overlay from the content frame and clears the field, so the next showOverlay
     * builds a fresh view.
     */
    private fun hideOverlay() {
        overlay?.apply {
            ViewUtils.setVisible(this, false)
            val root = this@PrivateActivity.findViewById<View>(android.R.id.content) as FrameLayout
            root.removeView(this)
            this@PrivateActivity.overlay = null
        }
    }

    /**
     * Always shows the lock screen. With a pin sync pending it then casts the container to
     * LockScreenView2, resets it for resume and applies the sync status.
     */
    private fun handleLockState(syncState: PinSyncState) {
        showLockScreen()
        if (syncState.isPinSyncPending) {
            (container as LockScreenView2).resetForResume()
        }
        if (syncState.isPinSyncPending) {
            (container as LockScreenView2).applyPinSyncStatus(syncState)
        }
    }

    private fun startPasswordReset() = startActivity(PasswordResetActivity.createIntent(this))

    /**
     * The base version logs and removes the overlay; overrides should call it so the content
     * becomes visible.
     */
    open fun onResumeUnlocked() {
        Logger2.errorLogger.log("${javaClass.simpleName} onResumeUnlocked")
        hideOverlay()
    }

    abstract fun getLayoutId(): Int

    /**
     * Dismisses the lock dialog, if any, and clears the shared unlockInProgress flag.
     */
    fun showSyncStarted() {
        dialog?.dismissSafely()
        dialog = null
        unlockInProgress = false
    }

    // Returns the vault the entry opens when it differs from the current one, otherwise null.
    private fun determineEntryType(entry: String): ManifestId? {
        val app = App
        val newRewrite = app.instance.rewriteManager.shouldUseRewrite("checkForChangedStorageType")

        // Maps the rewrite's vault mode onto ManifestId so both code paths compare the same type.
        val currentType = if (newRewrite) {
            when (app.settings.albumRepository.vaultType2) {
                DecoyMode.REAL -> ManifestId.PRIMARY
                DecoyMode.DECOY -> ManifestId.FAKE
            }
        } else {
            app.session.keyStore.defaultType
        }

        val accountSingle = app.accountStore.getManifestSource().current()
        val im = app.eventLogger
        // Every entry counts as primary unless the fake-PIN check below proves otherwise.
        var entryType = ManifestId.PRIMARY
        // The entry counts as fake only if the account has the fake-PIN feature and it is turned
        // on, and its salted hash equals the stored fake password but not the real one.
        if (accountSingle.blockingGet().hasFeature(PremiumFeature2.FAKE_PIN) && im.isFakePin) {
            if (CommonLoginSync.hashWithSalt(entry, "com.getkeepsafe.morpheus") == app.morpheusConfig.getNewFakePassword() &&
                CommonLoginSync.hashWithSalt(entry, "com.getkeepsafe.morpheus") != app.morpheusConfig.getNewRealPassword()
            ) {
                entryType = ManifestId.FAKE
            }
        }

        // Example: in the primary vault, an entry matching the fake password gives FAKE and is
        // returned. In the fake vault, any entry that fails the fake check gives PRIMARY, which is
        // returned too.
        return if (entryType != currentType) entryType else null
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        // A non-null bundle means the system recreated this screen from saved state.
        restored = savedInstance != null

        Logger2.errorLogger.log("${javaClass.simpleName} onCreate")
        setContentView(getLayoutId())
        // Content is covered before the first frame and stays covered until onResumeUnlocked.
        showOverlay()
    }

    override fun onPause() {
        // Cancels a pending lockStatus request so handleLockState cannot show a lock screen after
        // the pause.
        disposables.clear()
        Logger2.errorLogger.log("${javaClass.simpleName} onPause")
        // The overlay hides the content when the user leaves the app, but not during rotation or
        // internal navigation.
        if (!isChangingConfigurations && !exiting) {
            showOverlay()
        }
        super.onPause()
        pinCallback?.apply {
            setDismissCallback(null)
            pinCallback = null
        }
        // Pairs with lockGuard.begin in onResume.
        App.lockGuard.end()
    }

    override fun onRestart() {
        // Covers the content again before the screen becomes visible after being stopped.
        showOverlay()
        super.onRestart()
    }

    override fun onResume() {
        super.onResume()

        Logger2.errorLogger.log("${javaClass.simpleName} onResume")
        exiting = false
        captureIntent = false

        showOverlay()

        val app = App
        // Without storage permission the permission screen opens and the overlay stays, so nothing
        // else runs.
        if (!app.accountStore.storagePermission().isGranted()) {
            PvNoStoragePermissionActivity.start(this)
            return
        }

        val passwordStore = app.dataStore
        val lockSettings = app.eventLogger
        LockSettingsMigration.migratePatternPasswords(this, app.morpheusConfig, passwordStore, lockSettings)
        LockSettingsMigration.migratePasswordStorage(app.morpheusConfig, app.dataStore)
        // Started on each resume after the migrations and ended in onPause.
        app.lockGuard.begin()

        val enabled = app.instance.rewriteManager.shouldUseRewrite("PrivateActivity")
        // finish() only schedules the close and returns, so onResume returns here itself.
        if (enabled && !exemptActivities.contains(javaClass.name)) {
            finish()
            return
        }

        // Blocks the main thread until the current account manifest is available.
        val accountManifest = app.accountStore.getManifestSource().current().blockingGet()

        // The screen locks only when the 30 s grace window is not active and no unlock was forced.
        // It also needs one of three things: no telemetry session active, the app marked
        // initialized by onStop, or a pending unlock.
        if (!isUnlockRequired(accountManifest, app.eventLogger) &&
            !forceUnlock &&
            (!Telemetry.isSessionActive() || app.initialized.get() || pendingUnlock)
        ) {
            // The lock status is fetched on the io scheduler and delivered on the main thread; the
            // subscription is kept so onPause can cancel it.
            val next = app.apiClient
                    .lockStatus
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(AndroidSchedulers.mainThread())
            val disp = next.subscribeBy(onSuccess = {
                handleLockState(it)
            })
            disposables.add(disp)
            FeatureFlags3.proMode = true
        } else {
            // Unlocked path: drops any lock dialog, consumes forceUnlock and reveals the content.
            showSyncStarted()

            forceUnlock = false
            app.initialized.set(false)
            onResumeUnlocked()
        }
    }

    override fun onStop() {
        Logger2.errorLogger.log("${javaClass.simpleName} onStop")
        // Asks the system to release this activity's local instance.
        releaseInstance()
        // Marks the app for locking on the next onResume when the user truly leaves, as opposed to
        // a rotation or a move to an internal screen.
        if (!isChangingConfigurations && !exiting) {
            App.initialized.set(true)
        }

        super.onStop()
        pinCallback?.apply {
            setDismissCallback(null)
            pinCallback = null
        }
    }

    override fun onUserLeaveHint() {
        // Leaving through home or recents restarts the grace window, unless the lock screen is up.
        if (!unlockInProgress) {
            recordUnlockTime(System.currentTimeMillis())
        }
    }

    override fun onBackPressed() {
        exiting = true
        // While the lock screen is up, back goes to the home screen instead of closing into the
        // previous screen.
        if (unlockInProgress) {
            val intent = Intent()
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
            return
        }
        super.onBackPressed()
    }

    fun isActivityDeclared(intent: Intent): Boolean {
        // The shared name set is filled from the package's declared activities on first use. If
        // the package lists none, the set stays empty and the query runs again on the next call.
        if (activityNames.size == 0) {
            val activities = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities
            if (activities != null) {
                for (activityInfo in activities) {
                    activityNames.add(activityInfo.name)
                }
            }
        }

        // Intents without an explicit component count as leaving the app.
        val cname = intent.component?.className ?: return false
        return activityNames.contains(cname)
    }

    fun isCaptureIntent(intent: Intent): Boolean {
        return captureActions.contains(intent.action)
    }

    override fun startActivity(intent: Intent) {
        startActivity(intent, null)
    }

    override fun startActivity(intent: Intent, options: Bundle?) {
        // Starting a declared activity of this package counts as internal navigation.
        exiting = isActivityDeclared(intent)
        captureIntent = false
        super.startActivity(intent, options)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        exiting = isActivityDeclared(intent)
        captureIntent = isCaptureIntent(intent)
        super.startActivityForResult(intent, requestCode)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        exiting = isActivityDeclared(intent)
        captureIntent = isCaptureIntent(intent)
        super.startActivityForResult(intent, requestCode, options)
    }

    override fun finish() {
        exiting = true
        super.finish()
    }

    fun isRestored(): Boolean {
        return restored
    }

    /**
     * Records that this screen waits for the result of [requestCode]: a result back within 20 s
     * of this call opens the screen without asking for the PIN again (see onActivityResult).
     */
    fun expectActivityResult(requestCode: Int) {
        requestTimes[requestCode] = System.currentTimeMillis()
    }

    /** True while a result recorded with expectActivityResult has not come back. */
    fun isAwaitingResult(): Boolean = requestTimes.isNotEmpty()

    /** True while the screen is leaving for another screen of this app. */
    fun isNavigatingInternally(): Boolean = exiting

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result with no recorded request code is ignored here.
        requestTimes[requestCode]?.apply {
            val now = System.currentTimeMillis()
            // Example: recorded at 1000 ms and returned at 15000 ms gives a gap of 14000 ms, under
            // 20000, so the next resume skips the lock. A timestamp later than now is rejected.
            if (now - this < 20000L && this <= now) {
                requestForceUnlock(forceFromReset = true)
            }
        }

        // Removing the code lets isAwaitingResult turn false once every expected result has come
        // back.
        requestTimes.remove(requestCode)
    }

    /**
     * Holds unlockLock so that building the lock view and setting unlockInProgress cannot
     * interleave with the companion's flag setters.
     */
    fun showLockScreen() {
        synchronized(unlockLock) {
            AppPreferences2.updateVersionInfo(this, false)
            val app = App
            val accountManifest = app.accountStore.getManifestSource().current().blockingGet()
            val doorMan = SecretDoorManager(
                this,
                accountManifest
            )

            var lockView: View
            var container: LockScreenView2
            val lockSettings = app.eventLogger

            val calculatorConfig = lockSettings
            // An enabled secret door replaces the PIN screen with a calculator or container
            // disguise.
            if (doorMan.isEnabled) {
                val item = doorMan.secretDoorType
                when (item) {
                    LauncherAlias.CALCULATOR -> {
                        val calc = Calculator(this, calculatorConfig)
                        calc.setResultListener(lockListener)
                        container = calc.getLockContainer()
                        lockView = calc.getLockView()

                        showLockView(lockView, container)
                    }

                    else -> {
                        val containerView = ContainerView(this)
                        containerView.setBackListener(lockListener)
                        container = containerView.presenter
                        lockView = containerView.view

                        showLockView(lockView, container)
                    }
                }
            } else {
                val theme = app.accountStore.themePreferences.getTheme()
                val bgIcon = if (theme == Theme.DEFAULT) DrawableIds.lockBackgroundDefault else DrawableIds.lockBackgroundAlternate

                val fakePinEnabled = lockSettings.isFakePin
                container = LockScreenView2(this,
                    checkFakePin = fakePinEnabled,
                    theme = theme,
                    logo = bgIcon,
                    commonLogin = app.apiClient,
                    analytics = app.appConfig,
                    passwordStorage = app.pinPreferences,
                    accountPinActions = AccountPinActions(
                        signer = app.accountStore.accountManifests.manifestV2.createAccountAuth(),
                        client = app.httpClient,
                        appContext = app.instance2,
                        isDebug = DebugFlags.isDebug()
                    ),
                    lockScreenSettings = app.eventLogger,
                    buildConfigApplicationId = "com.getkeepsafe.morpheus",
                    isDebug = DebugFlags.isDebug(),
                    from = "unlock"
                )
                container.callback = lockListener
                showLockView(container.rootLayout, container)
            }

            // This must follow showLockView, because showLockView calls showSyncStarted, which
            // clears the flag.
            unlockInProgress = true
            container.setDismissAction {
                startPasswordReset()
            }

            // The break-in capture callbacks come from the rewrite settings or from the legacy
            // database factory, depending on the rewrite flag.
            val captureCallbacks = if (app.instance.rewriteManager.shouldUseRewrite("Breakin Callback")) {
                app.settings.captureCallbacks
            } else {
                app.session.dbFactory
            }

            val wm = getSystemService(WINDOW_SERVICE) as WindowManager
            val defaultDisplay = wm.defaultDisplay
            // The camera preview draws into a SurfaceView inside the lock layout.
            val preview = container.rootLayout.findViewById<SurfaceView>(ViewIds.breakinPreview)
            val cam = BreakinCamera(
                this, defaultDisplay, preview, captureCallbacks, app.appConfig)
            cam.markPreviewStarted()
            // lockListener feeds each typed entry to this camera.
            pinCallback = cam
        }
    }

    fun showLockView(view: View, container: LockScreenView) {
        // Showing the same view twice is ignored, so a second dialog is never stacked on it.
        if (view == currentView) return

        // Any previous lock dialog is dismissed before the new one replaces it.
        showSyncStarted()
        currentView = view
        view.id = ViewIds.lockScreenRoot

        this.container = container
        dialog = FullScreenOverlayDialog(this, view)
        dialog?.showSafely()
    }

    /**
     * Full-screen, title-less dialog whose window background and status bar use the overlay color,
     * so the lock screen blends with the overlay beneath it.
     */
    inner class FullScreenOverlayDialog(context: Context, private val view: View) :
            AppCompatDialog(context, android.R.style.Theme_Black_NoTitleBar) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            window?.apply {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                decorView.setBackgroundColor(overlayColor)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = overlayColor
            }
            setContentView(view)
        }

        /**
         * Back inside the dialog goes home and finishes the activity, instead of only closing the
         * dialog.
         */
        override fun onBackPressed() {
            lockListener.onBackPressed()
        }
    }

    companion object {

        /**
         * Companion state is shared by every PrivateActivity. Set by setPendingUnlockIfIdle, it
         * forces the lock on the next resume and is cleared by a correct entry.
         */
        private var pendingUnlock = false
        /**
         * True from showLockScreen until showSyncStarted runs, that is, while a lock dialog is up.
         */
        private var unlockInProgress = false
        private var unlockTimestamp: Long = 0
        /**
         * Skips the lock on the next resume; onResume's unlocked path and a correct entry clear
         * it.
         */
        private var forceUnlock = false

        /**
         * Cache of this package's declared activity class names, filled lazily by
         * isActivityDeclared.
         */
        private val activityNames = HashSet<String>(40)
        private val captureActions = arrayOf(MediaStore.ACTION_IMAGE_CAPTURE)
        private val unlockLock = Any()
        private val exemptActivities = setOf(
            "com.galtetor.app.monetization.upsell.UpsellActivity",
            "com.galtetor.app.monetization.valprop.UpsellValpropActivity",
            "com.galtetor.app.rewrite.settings.downgrade.DowngradeActivity"
        )

        // True while the PIN timeout grace period since the last unlock has not yet elapsed.
        fun isUnlockRequired(accountManifest: AccountManager2, settings: PinPreferences): Boolean {
            // Example: an unlock time 10 s ago gives 10000 ≤ 30000, so this returns true and
            // onResume skips the lock. At 40 s, or with the initial value 0, it returns false.
            val now = System.currentTimeMillis()
            return accountManifest.hasFeature(PremiumFeature2.PIN_TIMEOUT) &&
                    settings.isPinTimeout &&
                    getUnlockTimestamp() < now && (now - getUnlockTimestamp()) <= 30000L
        }

        fun getUnlockTimestamp() = unlockTimestamp

        fun isUnlockInProgress(): Boolean {
            synchronized(unlockLock) {
                return unlockInProgress
            }
        }

        /**
         * Has no effect while a lock dialog is showing.
         */
        fun setPendingUnlockIfIdle() {
            synchronized(unlockLock) {
                if (!unlockInProgress) {
                    pendingUnlock = true
                }
            }
        }

        fun isForceUnlock() = forceUnlock

        fun setUnlockTime(at: Long) {
            unlockTimestamp = at
        }

        /**
         * Ignored while a lock dialog is showing, unless forceFromReset is set, as it is for a
         * timely activity result.
         */
        fun requestForceUnlock(forceFromReset: Boolean = false) {
            synchronized(unlockLock) {
                if (!unlockInProgress || forceFromReset) {
                    forceUnlock = true
                }
            }
        }

        fun recordUnlockTime(at: Long) {
            setUnlockTime(at)
        }
    }
}
