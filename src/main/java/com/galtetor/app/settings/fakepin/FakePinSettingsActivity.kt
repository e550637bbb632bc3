/*
 * Runs the fake-PIN settings screen. The presenter drives it through the SyncSettingsView
 * callbacks here, which set toggles, status rows, storage progress and visibility. The
 * "other_settings" extra that createIntent stores changes the title and hides the feature rows.
 * Clicks go through companion functions that call the presenter. showChangePin builds a
 * LockScreenPinView whose listener hands the entered PIN back to the presenter. Several callbacks
 * read changePinContainer, so they depend on showChangePin having run first.
 */
package com.galtetor.app.settings.fakepin

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.galtetor.app.App
import com.galtetor.app.settings.premiumfeature.PremiumFeatureSettingsActivity

import unnamed.AccountPinActions
import unnamed.AnalyticsEvent
import unnamed.BaseLockScreenView
import unnamed.ColorIds
import unnamed.DebugFlags
import unnamed.DrawableIds
import unnamed.FakePinSettingsPresenter
import unnamed.LayoutIds
import unnamed.LockScreenPinView
import unnamed.LockType2
import unnamed.PinAnalyticsEvent
import unnamed.PinSyncStatus
import unnamed.PluralIds
import unnamed.StringIds
import unnamed.SyncSettingsView
import unnamed.getBackupButton
import unnamed.getBackupButtonText
import unnamed.getBackupToggleButton
import unnamed.getChangeFakePinContainer
import unnamed.getChangeFakePinTitle
import unnamed.featureButton
import unnamed.featureDescription
import unnamed.featureEnableContainer
import unnamed.featureEnabledText
import unnamed.getColorCompat
import unnamed.getPluralString
import unnamed.getPcActionLabelBodyText
import unnamed.getPcActionLabelLayout
import unnamed.getPcActionLabelImage
import unnamed.getPcActionLabelText
import unnamed.getPcBackupLabelBodyText
import unnamed.AlertDialogs
import unnamed.getSpaceUsedProgress
import unnamed.getSpaceUsedValue
import unnamed.toolbar
import unnamed.getViewFakePinContainer
import unnamed.getWifiButton
import unnamed.getWifiButtonText
import unnamed.getWifiToggleButton
import unnamed.AnalyticsEvents
import unnamed.LoginEvents

class FakePinSettingsActivity : PremiumFeatureSettingsActivity(), SyncSettingsView {
    /**
     * Built at the end of onCreate. onPause and every click handler reach it through the activity
     * at call time.
     */
    private lateinit var presenter: FakePinSettingsPresenter
    /**
     * Assigned only in showChangePin. refresh, showSyncDone, hideProgress and changePinListener
     * read it, and reading it before that assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var changePinContainer: LockScreenPinView
    private var changePinShown = false

    override val contentLayoutRes: Int
        get() = LayoutIds.ActivityFakePinSettings

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        // Listeners are wired before the presenter exists. This works because each handler reads
        // activity.presenter only when a click arrives, not when the listener is set.
        setupClickListeners()
        // Comparing with == true sends a missing or null extra to TurnFakePinOn. For example,
        // createIntent(ctx, true) gives FakePinSettingsTitle, and createIntent(ctx, false) gives
        // TurnFakePinOn.
        val title = if (getArgumentOrDefault("other_settings", false) == true) StringIds.FakePinSettingsTitle else StringIds.TurnFakePinOn
        toolbar.setTitle(title)
        setupToolbar(toolbar)
        setTitleText(StringIds.ChangeFakePinDescription)
        presenter = FakePinSettingsPresenter(this, this)
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    /**
     * The change-PIN row and its title follow the feature state together. A disabled View does not
     * fire its click listener, so showChangePin cannot be opened while the feature is off.
     */
    override fun setStatus(status: Boolean) {
        setFeatureEnabled(status)
        getChangeFakePinContainer().isEnabled = status
        getChangeFakePinTitle().isEnabled = status
    }

    override fun setSyncEnabled(enabled: Boolean) {
        getBackupToggleButton().isChecked = enabled
    }

    override fun setWifiOnlyEnabled(wifiOnly: Boolean) {
        getWifiToggleButton().isChecked = wifiOnly
    }

    override fun refresh() {
        changePinContainer.showInputInvalidError(getString(StringIds.FakePinError))
    }

    /**
     * Queued, photo, video, pending and wifi status all share one label row through showStatus.
     * Each call overwrites the previous one, so only the latest status is shown. The count is
     * passed twice: once to pick the plural form and once as the format argument.
     */
    override fun setQueuedCount(count: Int) {
        showStatus(DrawableIds.QueuedCountIcon, StringIds.QueuedCountLabel, getPluralString(PluralIds.QueuedCount, count, count), false)
    }

    override fun setPhotoCount(count: Int) {
        showStatus(DrawableIds.PhotoCountIcon, StringIds.PhotoCountLabel, getPluralString(PluralIds.PhotoCount, count, count), false)
    }

    override fun setVideoCount(count: Int) {
        // The only count status shown in the alert color.
        showStatus(DrawableIds.VideoCountIcon, StringIds.VideoCountLabel, getPluralString(PluralIds.FileCount, count, count), true)
    }

    @SuppressLint("StringFormatMatches")
    override fun showProgress(used: Int, total: Int) {
        // The format string receives used, then total.
        getSpaceUsedValue().text = getString(StringIds.SpaceUsedFormat, used, total)
        getPcBackupLabelBodyText().text = getPluralString(PluralIds.SpaceUsedCount, used, used)
        // Max is set before progress because ProgressBar clamps progress to the current max. With
        // an old max of 100, setting progress 150 before raising max to 200 would store 100.
        getSpaceUsedProgress().max = total
        getSpaceUsedProgress().progress = used
    }

    override fun setWifiOnly(wifiOnly: Boolean) {
        // The flag only picks which description fills the shared status row.
        showStatus(DrawableIds.WifiStatusIcon, StringIds.WifiStatusLabel, getString(if (wifiOnly) StringIds.WifiOnlyDescription else StringIds.AnyNetworkDescription), false)
    }

    override fun showSpaceRequired(bytesRequired: Long, from: String) {
        AlertDialogs.showLowStorageDialog(this, StringIds.LowStorageTitle, StringIds.LowStorageMessage, bytesRequired, from)
    }

    override fun showSyncDone() {
        // The current PIN type's name, resolved from its string resource, fills the placeholder in
        // the invalid-PIN message.
        val text = getString(StringIds.FakePinInvalid, getString(changePinContainer.pinType.string))
        changePinContainer.showInputInvalidError(text)
    }

    override fun showSyncType(type: LockType2) {
        getChangeFakePinTitle().setText(type.fakeChangeString)
    }

    override fun showSyncPaused() {
        // Hides the row that showStatus makes visible. It stays hidden until the next showStatus
        // call.
        getPcActionLabelLayout().visibility = View.GONE
    }

    /**
     * Only onEntryRemoved acts. It resets the PIN view to input mode and then passes the entry to
     * the presenter. Back presses and added entries are ignored.
     */
    private val changePinListener = object : BaseLockScreenView.ResultListener {
        override fun onBackPressed() {}

        override fun onEntryAdded(entry: String) {
        }

        override fun onEntryRemoved(entry: String) {
            changePinContainer.showInput()
            presenter.setFakePin(entry)
        }
    }

    override fun hideProgress() {
        changePinContainer.showNetworkError()
    }

    override fun showSyncError() {
        // Uses the same flag check as the title. The row is hidden when other settings are
        // suppressed and shown otherwise.
        if (getArgumentOrDefault("other_settings", false) == true) {
            getViewFakePinContainer().visibility = View.GONE
        } else {
            getViewFakePinContainer().visibility = View.VISIBLE
        }
    }

    override fun showIdle() {
        getViewFakePinContainer().visibility = View.GONE
    }

    override fun setCount(count: Int) {
        showStatus(DrawableIds.PendingCountIcon, StringIds.PendingCountLabel, getPluralString(PluralIds.FileCount, count, count), false)
    }

    /**
     * For the text color, the alert flag wins over the theme. Without it, dark mode picks the
     * night color and light mode picks the day color.
     */
    fun showStatus(image: Int, label: Int, body: String, useAlertColor: Boolean) {
        getPcActionLabelLayout().visibility = View.VISIBLE
        getPcActionLabelImage().setImageResource(image)
        getPcActionLabelText().setText(label)
        getPcActionLabelText().setTextColor(getColorCompat(if (useAlertColor) ColorIds.Alert else if (App.accountStore.themePreferences.isDarkMode()) ColorIds.TextNight else ColorIds.TextDay))
        getPcActionLabelBodyText().text = body
    }

    /**
     * Shows or hides the six backup and wifi controls together, so a button never appears without
     * its label and toggle.
     */
    override fun setVisible(isVisible: Boolean) {
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        getBackupButton().visibility = visibility
        getBackupButtonText().visibility = visibility
        getBackupToggleButton().visibility = visibility
        getWifiButton().visibility = visibility
        getWifiButtonText().visibility = visibility
        getWifiToggleButton().visibility = visibility
    }

    private fun setupClickListeners() {
        // Only the views are hidden here. The click listeners below are still attached to the
        // hidden rows.
        if (getArgumentOrDefault("other_settings", false) == true) {
            featureEnableContainer.visibility = View.GONE
            featureEnabledText.visibility = View.GONE
            featureDescription.visibility = View.GONE
            getChangeFakePinContainer().visibility = View.GONE
            getViewFakePinContainer().visibility = View.GONE
        }
        featureButton.setOnClickListener({ view -> onChangePinClick(this, view) })
        getChangeFakePinContainer().setOnClickListener({ view -> showChangePin(this, view) })
        getViewFakePinContainer().setOnClickListener({ view -> onDisablePinClick(this, view) })
        getBackupButton().setOnClickListener({ view -> onToggleAlertClick(this, view) })
        getWifiButton().setOnClickListener({ view -> onWifiToggleClick(this, view) })
    }

    companion object {

        /**
         * CLEAR_TOP brings an existing instance to the top of the task instead of stacking a new
         * one above it. The boolean is stored under "other_settings", which onCreate,
         * setupClickListeners and showSyncError all read.
         */
        fun createIntent(context: Context, hideOtherSettings: Boolean): Intent =
                Intent(context, FakePinSettingsActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("other_settings", hideOtherSettings)

        private fun onChangePinClick(activity: FakePinSettingsActivity, view: View) {
            activity.presenter.toggleFeature()
        }

        private fun onWifiToggleClick(activity: FakePinSettingsActivity, view: View) {
            // The toggle flips before it is read, so the presenter receives the new state. For
            // example, unchecked becomes checked, and true is passed.
            activity.getWifiToggleButton().toggle()
            activity.presenter.setWifiOnly(activity.getWifiToggleButton().isChecked)
        }

        private fun showChangePin(activity: FakePinSettingsActivity, view: View) {
            // blockingGet waits for the lock status before the view is built. This value is the
            // one later applied to the view.
            val pinSyncStatus = App.apiClient.lockStatus.blockingGet()
            val logo = DrawableIds.FakePinLogo

            val morpheusConfig = App.morpheusConfig
            val theme = App.accountStore.themePreferences.getTheme()
            val eventLogger = App.eventLogger
            val pwStorage: PinSyncStatus = App.apiClient.lockStatus.blockingGet()
            val actions = App.settings.accountPinActions

            // The view is created with the real-PIN change flag off and the PIN type locked. Each
            // tracking lambda routes to one of the logging functions below.
            activity.changePinContainer = LockScreenPinView(activity, theme, logo, morpheusConfig, pwStorage, actions, "com.getkeepsafe.morpheus", root = null, lockScreenSettings = eventLogger,
                trackPinOpen = { onUnlockSuccess() },
                trackPinError = { onUnlockFailure() },
                trackShowBreakinTimeout = { onRecoveryEvent() },
                trackConfirmPin = { onResetEvent() },
                trackChangePinType = { newType -> onNewTypeSelected(newType) },
                trackPinMismatch = { newType -> onTypeChanged(newType) },
                isChangingRealPin = false, instructionsTextResId = null, allowPinTypeChange = false, isDebug = false)
            // The callback is attached before the view is shown, so the first entry already
            // reaches changePinListener.
            activity.changePinContainer.callback = activity.changePinListener
            activity.changePinContainer.applyPinSyncStatus(pinSyncStatus)
            activity.showLockView(activity.changePinContainer.rootLayout, activity.changePinContainer)
            // Assigned here and not read anywhere in this class.
            activity.changePinShown = true
        }

        private fun onUnlockSuccess() {
            // The success event is the only one carrying "source" to "legacy". Like the failure
            // event, it includes the attempt count taken from eventLogger.
            App.appConfig.logEvent(
                    PinAnalyticsEvent.PIN_OPEN,
                    "type" to App.eventLogger.lockType.name,
                    "unlock attempts" to App.eventLogger.numberOfTries,
                    "from" to "settings_fake_pin",
                    "source" to "legacy")
        }

        private fun onUnlockFailure() {
            // Logs the lock type and attempt count with the same "from" value as the other logging
            // functions.
            App.appConfig.logEvent(
                    PinAnalyticsEvent.PIN_ERROR,
                    "type" to App.eventLogger.lockType.name,
                    "unlock attempts" to App.eventLogger.numberOfTries,
                    "from" to "settings_fake_pin")
        }

        private fun onRecoveryEvent() {
            App.appConfig.logEvent(
                    LoginEvents.PIN_SHOW_BREAKIN_TIMEOUT,
                    "type" to App.eventLogger.lockType.name,
                    "from" to "settings_fake_pin")
        }

        private fun onResetEvent() {
            App.appConfig.logEvent(
                    AnalyticsEvents.confirmPin,
                    "type" to App.eventLogger.lockType.name,
                    "from" to "settings_fake_pin")
        }

        private fun onNewTypeSelected(newType: LockType2) {
            // Logs the newly selected type, not eventLogger's current lockType.
            App.appConfig.logEvent(
                    PinAnalyticsEvent.PIN_ERROR,
                    "type" to newType.name,
                    "from" to "settings_fake_pin")
        }

        private fun onTypeChanged(it: LockType2) {
            // Logs eventLogger's lock type. The lambda's type argument is not used.
            App.appConfig.logEvent(
                    AnalyticsEvents.createPinMismatch,
                    "type" to App.eventLogger.lockType.name,
                    "from" to "settings_fake_pin")
        }

        private fun onDisablePinClick(activity: FakePinSettingsActivity, view: View) {
            // Clicking the view-fake-PIN row hands control to the presenter, which decides what
            // follows.
            activity.presenter.onViewFakePinClick()
        }

        private fun onToggleAlertClick(activity: FakePinSettingsActivity, view: View) {
            // Passes the inverse of the toggle's current state without flipping the toggle. In
            // this class, only setSyncEnabled changes its checked state.
            activity.presenter.setBackupEnabled(!activity.getBackupToggleButton().isChecked)
        }
    }
}
