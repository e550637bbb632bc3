/*
 * Debug screen that lets a tester drive the scoped storage migration by hand. Each button or
 * toggle forwards to a ScopedStorageMigrationPresenter, which is built from the session's
 * migration manager and the account store's WorkManager. The presenter calls back through the
 * BrowserStateView methods to fill in status texts, sync the idle toggle or raise dialogs. The
 * extra test controls are enabled only after the tester accepts the dialog in onSyncComplete.
 * Scheduling goes through a TimePickerDialog, and because the activity is its own listener,
 * onTimeSet passes the chosen time to the presenter.
 */
package com.galtetor.app.migration.storage.testing

import android.annotation.SuppressLint
import android.app.Activity
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.widget.TimePicker
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog

import com.galtetor.app.App
import com.galtetor.app.base.mvp.BasePresenterThemedActivity

import unnamed.AlertDialogs
import unnamed.BrowserStateView
import unnamed.LayoutIds
import unnamed.ScopedStorageMigrationPresenter
import unnamed.SignupStatus
import unnamed.getCancelRunningWorkerButton
import unnamed.getCancelWorkerButton
import unnamed.getExtraOptionsText
import unnamed.getInternalStorageText
import unnamed.getSwitchboardOverrideText
import unnamed.getTestCheckConstraintsButton
import unnamed.getTestCheckIdleButton
import unnamed.getTestClearLogButton
import unnamed.getTestFileTransferButton
import unnamed.getTestRequireIdleToggleButton
import unnamed.getTestResetConsentButton
import unnamed.getTestResetStateButton
import unnamed.getTestScheduleButton
import unnamed.getTestShowConstraintsButton
import unnamed.getTestStatusText
import unnamed.getTestUploadLogButton
import unnamed.getTestValidateDataButton
import unnamed.getToggleSwitchboardButton
import unnamed.getWorkerStatusText

class ScopedStorageTestActivity : BasePresenterThemedActivity<BrowserStateView, ScopedStorageMigrationPresenter>(),
    BrowserStateView, TimePickerDialog.OnTimeSetListener
{
    // Called by the base activity to obtain the presenter. A new presenter is built on each call
    // from the app-wide session and account store.
    override fun createPresenter(): ScopedStorageMigrationPresenter {
        return ScopedStorageMigrationPresenter(App.session.scopedStorageMigrationManager, App.accountStore.workManager)
    }

    // Opens a confirmation dialog, not a progress indicator. Only OK calls
    // presenter.resetToDefault; No just dismisses.
    override fun showLoading() {
        AlertDialogs.showSafely(
            AlertDialog.Builder(this)
                .setMessage("Remove migration worker queued? This will reset the migration state.")
                .setPositiveButton("OK") { _, _ ->
                    presenter.resetToDefault()
                }.setNegativeButton("No", null)
                .create()
        )
    }

    // OK passes true to presenter.setSwitchboardOverride, and the dialog text asks for an app
    // restart before the change takes effect.
    override fun hideLoading() {
        AlertDialogs.showSafely(
            AlertDialog.Builder(this)
                .setMessage("Force Scoped Storage Migration feature on this device? Please force restart the app to apply the changes.")
                .setPositiveButton("OK") { _, _ ->
                    presenter.setSwitchboardOverride(true)
                }.setNegativeButton("No", null)
                .create()
        )
    }

    @SuppressLint("SetTextI18n")
    override fun showError(message: String) {
        // The error is written into the worker status line rather than shown in a dialog, and it
        // replaces whatever status was there before.
        getWorkerStatusText().text = "Worker Status: $message"
    }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    @SuppressLint("SetTextI18n")
    override fun renderState(state: SignupStatus) {
        getTestStatusText().text = "Migration status: $state"
    }

    // Shows the presenter's constraint text as is, with a single OK button that only dismisses.
    override fun showConstraints(constraints: String) {
        AlertDialogs.showSafely(
            AlertDialog.Builder(this)
                .setMessage(constraints)
                .setPositiveButton("OK", null)
                .create()
        )
    }

    @SuppressLint("VisibleForTests", "RestrictedApi", "SetTextI18n")
    override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstance)
        setContentView(LayoutIds.e)

        // Several controls share presenter actions. Toggle-switchboard maps to
        // checkMigrationStatus, cancel-worker and reset-state both map to showErrorState, the
        // extra-options long press and reset-consent map to showRetryState, and show-constraints
        // and validate-data map to displayMigrationState.
        getToggleSwitchboardButton().setOnClickListener {
            presenter.checkMigrationStatus()
        }

        getTestScheduleButton().setOnClickListener {
            showTimePicker()
        }

        getCancelWorkerButton().setOnClickListener {
            presenter.showErrorState()
        }

        // Returning true consumes the long press, so no ordinary click is also delivered to this
        // text.
        getExtraOptionsText().setOnLongClickListener {
            presenter.showRetryState()
            true
        }

        getTestResetStateButton().setOnClickListener {
            presenter.showErrorState()
        }

        getTestResetConsentButton().setOnClickListener {
            presenter.showRetryState()
        }

        getTestShowConstraintsButton().setOnClickListener {
            presenter.displayMigrationState()
        }

        // b is the new checked state. setIdleCheckRequired also sets isChecked, and CompoundButton
        // reports programmatic changes to this listener too. As a result, a presenter update that
        // flips the toggle is echoed back into setMigrationRequired.
        getTestRequireIdleToggleButton().setOnCheckedChangeListener { _, b ->
            presenter.setMigrationRequired(b)
        }

        getCancelRunningWorkerButton().setOnClickListener {
            presenter.resetToDefault()
        }

        getTestCheckIdleButton().setOnClickListener {
            presenter.declineConsent()
        }

        getTestCheckConstraintsButton().setOnClickListener {
            presenter.acceptConsent()
        }

        getTestValidateDataButton().setOnClickListener {
            presenter.displayMigrationState()
        }

        getTestFileTransferButton().setOnClickListener {
            presenter.startMigrationRecovery()
        }

        getTestUploadLogButton().setOnClickListener {
            presenter.continueMigrationStep()
        }

        getTestClearLogButton().setOnClickListener {
            presenter.startMigrationStep()
        }
    }

    // Receives the TimePickerDialog result because the activity was passed as its listener. The
    // hour is 0 to 23 because the picker is in 24-hour mode.
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        presenter.scheduleMigrationWork(hourOfDay, minute)
    }

    private fun showTimePicker() {
        // The arguments are the context, this activity as listener, initial hour 0, initial minute
        // 5 and 24-hour mode, so the picker opens at 00:05.
        val timePicker = TimePickerDialog(this, this, 0, 5, true)
        AlertDialogs.showSafely(timePicker)
    }

    @SuppressLint("SetTextI18n")
    override fun setSwitchboardOverridden(isSwitchboardOverriden: Boolean) {
        // For example, true gives "Switchboard Overriden/Enabled: Yes".
        getSwitchboardOverrideText().text = "Switchboard Overriden/Enabled: ${toYesNo(isSwitchboardOverriden)}"
    }

    override fun setIdleCheckRequired(isIdleCheckRequired: Boolean) {
        getTestRequireIdleToggleButton().isChecked = isIdleCheckRequired
    }

    @SuppressLint("SetTextI18n")
    override fun setUsingInternalStorage(isUsingInternalStorage: Boolean) {
        getInternalStorageText().text = "Using internal storage: ${toYesNo(isUsingInternalStorage)}"
    }

    // Only after the tester picks Sure are the eleven controls below enabled; No leaves them as
    // they are. Nothing in this screen disables them again.
    override fun onSyncComplete() {
        AlertDialogs.showSafely(
            AlertDialog.Builder(this)
                .setMessage("Enable extra options? Caution on using the options below, it can lead to an invalid migration state.")
                .setPositiveButton("Sure") { _, _ ->
                    getTestResetStateButton().isEnabled = true
                    getTestResetConsentButton().isEnabled = true
                    getTestShowConstraintsButton().isEnabled = true
                    getTestRequireIdleToggleButton().isEnabled = true
                    getCancelRunningWorkerButton().isEnabled = true
                    getTestCheckIdleButton().isEnabled = true
                    getTestCheckConstraintsButton().isEnabled = true
                    getTestValidateDataButton().isEnabled = true
                    getTestFileTransferButton().isEnabled = true
                    getTestUploadLogButton().isEnabled = true
                    getTestClearLogButton().isEnabled = true
                }.setNegativeButton("No", null)
                .create()
        )
    }

    // Helper shared by the status-text setters: true maps to Yes and false to No.
    fun toYesNo(boolean: Boolean): String {
        return if (boolean) "Yes" else "No"
    }

    companion object {

        /**
         * Explicit intent for starting this screen from any activity; it carries no extras.
         */
        fun createIntent(activity: Activity): Intent {
            return Intent(activity, ScopedStorageTestActivity::class.java)
        }

    }
}
