/*
 * Runs the fake PIN settings screen and leaves the decisions to a presenter. The presenter is
 * built lazily from App services, attached in onResume and detached in onPause. It calls back
 * through the view methods to show or hide rows, enable them, show errors, reset entry or open the
 * decoy vault. Tapping the change row builds a FakePinChangeContainer from App services and
 * reveals it. A completed entry dismisses that container and passes the entry to the presenter.
 * Private function objects handed to the container send analytics events tagged with the settings
 * screen as their source.
 */
package com.galtetor.app.rewrite.settings.fakepin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import com.galtetor.app.rewrite.main.RewriteActivity
import com.galtetor.app.rewrite.redesign.main.PvMainActivity

import unnamed.AnalyticsEvents
import unnamed.BaseActivity
import unnamed.FakePinChangeContainer
import unnamed.FakePinSettingsPresenter
import unnamed.FakePinSettingsView
import unnamed.FakePinType
import unnamed.PinEntryView
import unnamed.ResourceIds
import unnamed.SettingsAnalyticsEvents
import unnamed.SyncApi
import unnamed.VaultType
import unnamed.isSwitchEnabled
import unnamed.setVisible

/**
 * Acts as both the Android screen and the FakePinSettingsView that the presenter drives.
 */
class RewriteFakePinSettingsActivity : BaseActivity(), FakePinSettingsView {

    /**
     * Assigned only in the change-row click handler, and each tap replaces it with a new instance.
     * Until the first tap, the view methods that use it would throw, because the lateinit property
     * is still unset.
     */
    private lateinit var changePinContainer: FakePinChangeContainer
    /**
     * Becomes true once the change container has been built and revealed; nothing in this class
     * sets it back to false.
     */
    private var containerReady: Boolean = false

    /**
     * Created on first access, which is normally the first onResume. The account manifest load
     * result is passed unresolved here, while the click handler below calls blockingGet on it.
     */
    private val presenter by lazy {
        with(App) {
            FakePinSettingsPresenter(
                    this@RewriteFakePinSettingsActivity,
                    vaults().vaultSwitcher(),
                    manifests().accountManifest().load(),
                    lockSettings(),
                    pinSync(),
                    pinSettings(),
                    preferences(),
                    analytics()
            )
        }
    }

    // region: Listener / Presenter

    private val changePinListener = object : PinEntryView.Listener {
        // Cancelling or partly typing an entry does nothing here; only a completed entry reaches
        // the presenter.
        override fun onEntryCanceled() {
        }

        override fun onEntryChanged(entry: String) {
        }

        // The container is dismissed before the presenter sees the entry, but the presenter can
        // still reach this same instance through showSubsetError, resetPinEntry or
        // showGenericError.
        override fun onEntryComplete(entry: String) {
            changePinContainer.dismiss()
            presenter.onPinEntered(entry)
        }
    }

    // endregion

    // region: Activity lifecycle

    override fun getLayoutId() = R.layout.activity_rewrite_fake_pin

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The title is set on the toolbar before the toolbar is handed to setupToolbar.
        findViewById<Toolbar>(ResourceIds.toolbar).title = getString(R.string.fake_pin)

        setupToolbar(findViewById(ResourceIds.toolbar))
        setDescription(R.string.fake_pin_description)

        findViewById<Button>(ResourceIds.fake_pin_button).setOnClickListener {
            presenter.onFakePinButtonClicked()
        }

        findViewById<LinearLayout>(ResourceIds.view_fake_pin_container).setOnClickListener {
            presenter.onFakePinContainerClicked()
        }

        findViewById<LinearLayout>(ResourceIds.change_fake_pin_container).setOnClickListener {
            val app = App
            // This blockingGet runs inside a click listener, so the UI thread waits until the sync
            // status is available.
            val pinSyncStatus = app.pinSync().syncStatus().blockingGet()

            // Arguments are evaluated in the order written here
            changePinContainer = FakePinChangeContainer(
                    activity = this,
                    pinSettings = app.pinSettings(),
                    manifest = app.manifests().primaryManifest().current(),
                    logoRes = R.drawable.logo_grayscale,
                    lockSettings = app.lockSettings(),
                    pinSyncStatus = app.pinSync().syncStatus().blockingGet(),
                    syncApi = SyncApi(
                            app.httpClient(),
                            app.manifests().accountManifest().load().blockingGet().apiCredentials(),
                            app.instance(),
                            false
                    ),
                    packageName = "com.getkeepsafe.morpheus",
                    fakePinEnabledTracker = FakePinEnabledTracker,
                    fakePinEnabledSecondTracker = FakePinEnabledSecondTracker,
                    fakePinClearedTracker = FakePinClearedTracker,
                    fakePinSetTracker = FakePinSetTracker,
                    fakePinTypeChangedTracker = FakePinTypeChangedTracker,
                    fakePinTypeSelectedTracker = FakePinTypeSelectedTracker,
                    prefsOnly = false,
                    allowBack = false
            )
            // The listener and sync status are attached after construction and before the reveal,
            // so the container has both by the time it is shown.
            changePinContainer.setListener(changePinListener)
            changePinContainer.setPinSyncStatus(pinSyncStatus)
            // The container's own reveal layout is passed to showRevealContainer together with the
            // container.
            changePinContainer.revealLayout().also { revealLayout ->
                showRevealContainer(revealLayout, changePinContainer)
            }
            containerReady = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Pairing attach here with detach in onPause means the presenter only drives this view
        // while the screen is in the foreground.
        presenter.attach(this)
    }

    override fun onPause() {
        super.onPause()
        presenter.detach()
    }

    // endregion

    // region: View methods

    override fun setFakePinContainerVisible(visible: Boolean) {
        // Shows or hides the view-fake-PIN row on the presenter's instruction.
        findViewById<LinearLayout>(ResourceIds.view_fake_pin_container).setVisible(visible)
    }

    override fun setSettingEnabled(enabled: Boolean) {
        super.setSettingEnabled(enabled)
        // The row and its label are toggled together, so a disabled setting also looks disabled.
        findViewById<LinearLayout>(ResourceIds.change_fake_pin_container).isEnabled = enabled
        findViewById<TextView>(ResourceIds.change_fake_pin_label).isEnabled = enabled
    }

    override fun showFakePinType(type: FakePinType) {
        // The label text comes from the type's fakeChangeString, so it changes with the type the
        // presenter reports.
        findViewById<TextView>(ResourceIds.change_fake_pin_label).text = type.fakeChangeString
    }

    override fun showSubsetError() {
        // The message is formatted with the string resource of the input type the container is
        // currently using.
        changePinContainer.showError(getString(R.string.fake_password_subset_error, getString(changePinContainer.currentInputType.string)))
    }

    override fun resetPinEntry() {
        changePinContainer.reset()
    }

    override fun openDecoyVault() {
        val app = App
        // The vault is switched to DECOY before the intent is chosen. The DecoyVaultContent
        // feature switch then decides which main screen opens.
        app.vaults().vaultSwitcher().switchTo(VaultType.DECOY)
        val startIntent: Intent =
                if (app.instance().featureSwitches().isSwitchEnabled("DecoyVaultContent")) {
                    PvMainActivity.createIntent(this)
                } else {
                    RewriteActivity.createIntent(this)
                }
        startActivity(startIntent)
        // Passing zero for both animations suppresses the transition, and finish removes this
        // settings screen from the back stack.
        overridePendingTransition(0, 0)
        finish()
    }

    override fun showGenericError() {
        changePinContainer.showError(getString(R.string.msg_err_generic))
    }

    // endregion

    // region: Triggers

    private object FakePinEnabledTracker : () -> Unit {
        override fun invoke() {
            with(App) {
                analytics().track(
                        SettingsAnalyticsEvents.SETTINGS_FAKE_PIN_ENABLED_FIRST,
                        "type" to lockSettings().lockType().name,
                        "unlock attempts" to lockSettings().unlockAttempts(),
                        "from" to "settings_fake_pin")
            }
        }
    }

    private object FakePinEnabledSecondTracker : () -> Unit {
        override fun invoke() {
            with(App) {
                analytics().track(
                        SettingsAnalyticsEvents.SETTINGS_FAKE_PIN_ENABLED_SECOND,
                        "type" to lockSettings().lockType().name,
                        "unlock attempts" to lockSettings().unlockAttempts(),
                        "from" to "settings_fake_pin")
            }
        }
    }

    /**
     * Reports only the current lock type when the fake PIN is cleared.
     */
    private object FakePinClearedTracker : () -> Unit {
        override fun invoke() {
            with(App) {
                analytics().track(
                        AnalyticsEvents.CLEAR_FAKE_PIN,
                        "type" to lockSettings().lockType().name)
            }
        }
    }

    private object FakePinSetTracker : () -> Unit {
        override fun invoke() {
            with(App) {
                analytics().track(
                        AnalyticsEvents.SETTINGS_FAKE_PIN_SET,
                        "type" to lockSettings().lockType().name,
                        "from" to "settings_fake_pin")
            }
        }
    }

    /**
     * Unlike the other trackers, this one reports the type it receives rather than the lock type.
     */
    private object FakePinTypeChangedTracker : (FakePinType) -> Unit {
        override fun invoke(newType: FakePinType) {
            App.analytics().track(
                    SettingsAnalyticsEvents.SETTINGS_FAKE_PIN_ENABLED_SECOND,
                    "type" to newType.name,
                    "from" to "settings_fake_pin")
        }
    }

    private object FakePinTypeSelectedTracker : (FakePinType) -> Unit {
        override fun invoke(it: FakePinType) {
            with(App) {
                analytics().track(
                        AnalyticsEvents.SETTINGS_FAKE_PIN_TYPE_SELECTED_FP,
                        "type" to lockSettings().lockType().name,
                        "from" to "settings_fake_pin")
            }
        }
    }

    // endregion

    companion object {
        /**
         * Builds an explicit intent with no extras; the caller is responsible for starting it.
         */
        fun createIntent(context: Context) = Intent(context, RewriteFakePinSettingsActivity::class.java)
    }
}
