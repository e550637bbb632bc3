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
import unnamed.showSafely

/**
 * Debug screen for driving the scoped storage migration by hand. Each control forwards to the
 * presenter, which reports back through the BrowserStateView overrides below.
 */
class ScopedStorageTestActivity : BasePresenterThemedActivity<BrowserStateView, ScopedStorageMigrationPresenter>(),
    BrowserStateView, TimePickerDialog.OnTimeSetListener
{
    override fun createPresenter(): ScopedStorageMigrationPresenter {
        return ScopedStorageMigrationPresenter(App.session.scopedStorageMigrationManager(), App.accountStore.migrationScheduler())
    }

    // Despite its name, this shows a confirmation dialog. Only choosing OK calls
    // removeQueuedWorker, which the prompt says also resets the migration state.
    override fun showLoading() {
        showSafely(
            AlertDialog.Builder(this)
                .g("Remove migration worker queued? This will reset the migration state.")
                .m("OK") { _, _ ->
                    presenter.removeQueuedWorker()
                }.h("No", null)
                .create()
        )
    }

    // Also a confirmation dialog. OK turns the switchboard override on, and the prompt asks for a
    // forced restart before it takes effect.
    override fun hideLoading() {
        showSafely(
            AlertDialog.Builder(this)
                .g("Force Scoped Storage Migration feature on this device? Please force restart the app to apply the changes.")
                .m("OK") { _, _ ->
                    presenter.setSwitchboardOverride(true)
                }.h("No", null)
                .create()
        )
    }

    @SuppressLint("SetTextI18n")
    override fun showError(message: String) {
        // Errors go to the worker status line rather than to a toast or dialog.
        getWorkerStatusText().text = "Worker Status: $message"
    }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    @SuppressLint("SetTextI18n")
    override fun getMigrationState(state: SignupStatus) {
        getTestStatusText().text = "Migration status: $state"
    }

    override fun showConstraints(constraints: String) {
        showSafely(
            AlertDialog.Builder(this)
                .g(constraints)
                .m("OK", null)
                .create()
        )
    }

    @SuppressLint("VisibleForTests", "RestrictedApi", "SetTextI18n")
    override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstance)
        setContentView(LayoutIds.e)

        getToggleSwitchboardButton().setOnClickListener {
            presenter.toggleSwitchboard()
        }

        getTestScheduleButton().setOnClickListener {
            showTimePicker()
        }

        getCancelWorkerButton().setOnClickListener {
            presenter.cancelWorker()
        }

        // Returning true consumes the long press.
        getExtraOptionsText().setOnLongClickListener {
            presenter.requestExtraOptions()
            true
        }

        // This control and those below it are the ones showExtraOptionsDialog enables once the
        // user confirms.
        getTestResetStateButton().setOnClickListener {
            presenter.showErrorState()
        }

        getTestResetConsentButton().setOnClickListener {
            presenter.showRetryState()
        }

        getTestShowConstraintsButton().setOnClickListener {
            presenter.showSyncComplete()
        }

        // CompoundButton fires this on every change, including when setIdleCheckRequired sets
        // isChecked. A value pushed to the view by the presenter is therefore sent back through
        // setMigrationRequired.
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

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        // hourOfDay is 0–23 and minute is 0–59, as TimePickerDialog reports them.
        presenter.finishMigrationStep(hourOfDay, minute)
    }

    private fun showTimePicker() {
        // Opens at 00:05 in 24-hour mode. The chosen time comes back through onTimeSet because
        // this activity is the listener.
        val timePicker = TimePickerDialog(this, this, 0, 5, true)
        showSafely(timePicker)
    }

    @SuppressLint("SetTextI18n")
    override fun setSwitchboardOverridden(isSwitchboardOverriden: Boolean) {
        getSwitchboardOverrideText().text = "Switchboard Overriden/Enabled: ${toYesNo(isSwitchboardOverriden)}"
    }

    override fun setIdleCheckRequired(isIdleCheckRequired: Boolean) {
        getTestRequireIdleToggleButton().isChecked = isIdleCheckRequired
    }

    @SuppressLint("SetTextI18n")
    override fun setUsingInternalStorage(isUsingInternalStorage: Boolean) {
        getInternalStorageText().text = "Using internal storage: ${toYesNo(isUsingInternalStorage)}"
    }

    // Only the Sure choice enables the extra controls. The other choice leaves them as they were.
    override fun showExtraOptionsDialog() {
        showSafely(
            AlertDialog.Builder(this)
                .g("Enable extra options? Caution on using the options below, it can lead to an invalid migration state.")
                .m("Sure") { _, _ ->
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
                }.h("No", null)
                .create()
        )
    }

    // Renders a flag for the status lines, e.g. true gives "Yes" and false gives "No".
    fun toYesNo(boolean: Boolean): String {
        return if (boolean) "Yes" else "No"
    }

    companion object {

        fun createIntent(activity: Activity): Intent {
            return Intent(activity, ScopedStorageTestActivity::class.java)
        }

    }
}
