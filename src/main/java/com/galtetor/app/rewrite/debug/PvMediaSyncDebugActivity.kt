/*
 * Shows a debug screen of live sync diagnostics: the replicator configuration and status, network
 * state, work-queue counts per sync type and backup file counts. The presenter is built from
 * app-wide singletons and a fresh NetworkMonitor, and it pushes data back through the
 * BackupSyncView callbacks. Each callback only writes labelled text into the binding. viewBinding
 * is assigned in onCreate, so every show method must run after that, or reading the lateinit
 * throws UninitializedPropertyAccessException. The two buttons hand their work back to the
 * presenter, whose replies arrive as showMessage snackbars or further view updates.
 */
package com.galtetor.app.rewrite.debug

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.couchbase.lite.ReplicatorConfiguration
import com.couchbase.lite.ReplicatorStatus
import com.google.android.material.snackbar.Snackbar
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity
import unnamed.BackupSyncBinding
import unnamed.BackupSyncView
import unnamed.NetworkMonitor
import unnamed.SnackbarBuilder
import unnamed.WorkManagerState
import unnamed.setMargins

@SuppressLint("SetTextI18n")
class PvMediaSyncDebugActivity : PvBasePresenterActivity<BackupSyncView, WorkManagerPresenter>(), BackupSyncView {
    lateinit var viewBinding: BackupSyncBinding

    override fun createPresenter(): WorkManagerPresenter {
        return App.run {
            WorkManagerPresenter(this@PvMediaSyncDebugActivity, accountStore.workManager, settings.albumRepository, settings.debugSettings, NetworkMonitor(this@PvMediaSyncDebugActivity))
        }
    }

    override fun showConfiguration(update: ReplicatorConfiguration?) {
        // A null configuration shows "unknown" for both fields; continuous is therefore typed Any,
        // holding either a Boolean or that string.
        val type = update?.type ?: "unknown"
        val continuous = update?.isContinuous ?: "unknown"

        viewBinding.run {
            typeText.text = "Type: $type"
            continuousText.text = "Continuous: $continuous"
        }
    }

    override fun showProgress(update: NetworkMonitor.NetworkStatus) {
        viewBinding.run {
            connectedText.text = "Connected: ${update.isNetworkConnected}"
            meteredText.text = "Metered: ${update.isNetworkMetered}"
        }
    }

    override fun showReplicatorStatus(update: ReplicatorStatus) {
        val state = update.activityLevel
        // An error is shown as "code - message", for example code 5 with message "timeout" gives
        // "5 - timeout"; with no error the row reads "none".
        val error = update.error?.let { err ->
            "${err.code} - ${err.message}"
        } ?: "none"
        viewBinding.run {
            stateText.text = "State: $state"
            errorText.text = "Error: $error"
        }
    }

    override fun showSyncUpdate(update: WorkManagerState) {
        viewBinding.run {
            allPendingText.text = "All Pending Work: ${update.pendingWorkCount}"
            allRunningText.text = "All Running Work: ${update.runningWorkCount}"
            pendingSyncText.text = "Pending Sync Work: ${update.pendingSyncWorkCount}"
            runningSyncText.text = "Running Sync Work: ${update.runningSyncWorkCount}"
            // Each entry overwrites the three rows for its own type, so a type missing from the
            // list keeps its previous text, and if one type appears twice the last entry wins.
            update.syncWorkerStates.forEach {
                when (it.type) {
                    SyncWorkType.Download -> {
                        // The headline figure is pending plus running, so 2 pending and 1 running
                        // shows "Download: 3".
                        downloadText.text = "Download: ${it.pendingCount + it.runningCount}"
                        downloadPendingText.text = "Download Pending: ${it.pendingCount}"
                        downloadRunningText.text = "Download Running: ${it.runningCount}"
                    }
                    SyncWorkType.Upload -> {
                        uploadText.text = "Upload: ${it.pendingCount + it.runningCount}"
                        uploadPendingText.text = "Upload Pending: ${it.pendingCount}"
                        uploadRunningText.text = "Upload Running: ${it.runningCount}"
                    }
                    SyncWorkType.Reupload -> {
                        reuploadText.text = "Reupload: ${it.pendingCount + it.runningCount}"
                        reuploadPendingText.text = "Reupload Pending: ${it.pendingCount}"
                        reuploadRunningText.text = "Reupload Running: ${it.runningCount}"
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = BackupSyncBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        // Listeners are attached only after the binding is inflated, since they read views from
        // it.
        setupListeners()
        // System-bar and keyboard insets are combined: left and right become root margins, top
        // becomes root padding, and bottom pads the content container so its end is not hidden
        // behind the navigation bar or keyboard.
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())

            viewBinding.root.setMargins(left = insets.left, right = insets.right)
            viewBinding.root.updatePadding(top = insets.top)
            viewBinding.contentContainer.updatePadding(bottom = insets.bottom)

            // Consuming the insets stops them reaching child views, so no child applies the same
            // offsets again.
            WindowInsetsCompat.CONSUMED
        }
    }

    private fun setupListeners() {
        viewBinding.run {
            // The buttons do no work themselves and only forward to the presenter.
            reUploadButton.setOnClickListener {
                presenter.schedulePrune()
            }
            reIndexButton.setOnClickListener {
                presenter.showSyncMessage()
            }
        }
    }

    override fun showBackupCounts(backedUpCount: Int, b2Count: Int, othersCount: Int) {
        viewBinding.run {
            backedUpText.text = "Backed Up File Count: $backedUpCount"
            inB2Text.text = "In B2: $b2Count"
            notB2Text.text = "Not B2: $othersCount"
        }
    }

    /**
     * Presenter messages appear as a short snackbar anchored to the root view.
     */
    override fun showMessage(message: String) {
        SnackbarBuilder(viewBinding.root)
                .setMessage(message)
                .setDuration(Snackbar.LENGTH_SHORT)
                .build()
                .show()
    }

    companion object Launcher {
        /**
         * The intent is explicit and carries no extras; the caller is responsible for starting it.
         */
        fun createIntent(activity: Activity) = Intent(activity, PvMediaSyncDebugActivity::class.java)
    }
}
