/*
 * Shows a download dialog for the space-saved originals and passes user actions and lifecycle
 * steps to a DownloadSyncPresenter. The presenter is built from the argument tier, the source and
 * the session store. As the presenter's SyncListener, the fragment writes each callback into the
 * message, progress bar, title, positive button or wifi-only switch inflated in onCreateDialog.
 * Presenter state is restored on creation and saved with the instance state. onStarted closes the
 * dialog and onStopped finishes the host activity.
 */
package unnamed

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.text.format.Formatter
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView
import com.galtetor.app.App

/**
 * The legacy downgrade dialog the upsell screen shows when it is closed (arguments from
 * newArguments): it downloads the space-saved originals, then downgrade drops the space saver.
 */
@Suppress("DEPRECATION")
class AccountStatusFragment : DialogFragment(), SyncListener {
    private lateinit var presenter: DownloadSyncPresenter
    private lateinit var message: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var wifiOnly: CompoundButton

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing argument reads as 0 and an unknown value as BASIC, so both get primaryPalette;
        // only value 3 picks secondaryPalette.
        val tier = AccountTier.fromValue(arguments.getInt(accountStatusKey))
        // A free premium (trial) account reports the trial downgrade events.
        val events = if (tier == AccountTier.FREE_PREMIUM) secondaryPalette else primaryPalette
        // A missing source argument is passed as an empty string; state saved by
        // onSaveInstanceState is restored straight after the presenter is created.
        presenter = DownloadSyncPresenter(this, events, arguments.getString("source") ?: "", App.session.sessionStore)
        presenter.restoreState(savedInstanceState)

        val content = activity.layoutInflater.inflate(R.layout.dialog_account_status, null)
        message = content.findViewById(R.id.downgrade_message)
        progressBar = content.findViewById(R.id.downgrade_progress)
        wifiOnly = content.findViewById(R.id.downgrade_wifi_only)
        // The click has already flipped the switch, so the presenter gets the inverse of its new
        // state; onLockedChanged sets the switch from the presenter's side.
        wifiOnly.setOnClickListener { presenter.setSyncEnabled(!wifiOnly.isChecked) }

        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.downgrade_headline)
            .setView(content)
            .setPositiveButton(R.string.downgrade_downgrade, null)
            .setNegativeButton(android.R.string.cancel) { _, _ -> presenter.onResume() }
            .create()
        // Set once shown, so a click does not dismiss the dialog before the presenter finishes.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { presenter.subscribeToMissingFiles() }
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        presenter.onError()
    }

    override fun onStop() {
        presenter.onSuccess()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.saveState(outState)
    }

    private fun formatSize(bytes: Long): String = Formatter.formatShortFileSize(activity, bytes)

    override fun onFinished() {
        message.setText(R.string.downgrade_calculating)
        progressBar.isIndeterminate = true
    }

    override fun onCompleted() {
        message.setText(R.string.downgrade_warning_network_message)
    }

    override fun onError() {
        progressBar.isIndeterminate = false
    }

    override fun onCancelled() {
        message.setText(R.string.downgrade_finished_title)
        progressBar.isIndeterminate = false
        progressBar.progress = progressBar.max
    }

    /**
     * The bar and text follow the counts: completed 3 of total 10 sets max to 10, progress to 3,
     * and a message with 3 and 10.
     */
    override fun onProgress(completed: Int, total: Int, progress: Int) {
        progressBar.max = total
        progressBar.progress = completed
        message.text = getString(R.string.downgrade_items_remaining, completed, total)
    }

    override fun onStatusChanged(status: DownloadState) {
        // The when has no else branch, so each DownloadState maps to one of these three titles.
        dialog?.setTitle(when (status) {
            DownloadState.DOWNLOADING -> R.string.downgrade_headline
            DownloadState.PAUSED -> R.string.downgrade_paused_title
            DownloadState.FINISHED -> R.string.downgrade_finished_title
        })
    }

    override fun onBytesChanged(bytes: Long) {
        message.text = getString(R.string.downgrade_disk_space_used, formatSize(bytes))
    }

    override fun onReset() {
        progressBar.progress = 0
    }

    override fun onStorageLow(bytesRequired: Long, bytesFree: Long) {
        // Shows the shortfall: 500 MB required with 200 MB free formats as 300 MB.
        message.text = getString(R.string.downgrade_warning_storage_message, formatSize(bytesRequired - bytesFree))
    }

    /**
     * The safe cast and safe calls make this do nothing while no AlertDialog is attached.
     */
    override fun onEnabledChanged(status: Boolean) {
        (dialog as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = status
    }

    override fun onLockedChanged(status: Boolean) {
        wifiOnly.isChecked = status
    }

    override fun onStarted() {
        // Allowing state loss lets the dismiss go through even after the fragment's state was
        // saved.
        dismissAllowingStateLoss()
    }

    override fun onStopped() {
        activity?.finish()
    }
}
