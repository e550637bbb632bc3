/*
 * Debug screen that shows replication and database statistics supplied by
 * ReplicationDebugPresenter and lets the user trigger replicator actions. Button clicks go
 * straight to the presenter, which calls back through the PreferencesView methods to fill labels,
 * toggle two buttons and open dialogs. Three of those callbacks open Yes/No confirmations whose
 * positive button calls back into the presenter, so those presenter actions run only after the
 * user agrees. At most one MessageDialog is kept in progressDialog; each new message replaces it,
 * and it is dismissed on reset and when the activity stops.
 */
package com.galtetor.app.rewrite.debug

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.couchbase.lite.ReplicatorType
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity
import unnamed.DebugActivityBinding
import unnamed.MessageDialog
import unnamed.PreferencesView
import unnamed.ReplicationDebugPresenter
import unnamed.setMargins
import unnamed.AlertDialogs

@SuppressLint("SetTextI18n")
class PvCouchbaseDebugActivity : PvBasePresenterActivity<PreferencesView, ReplicationDebugPresenter>(), PreferencesView {

    /**
     * Assigned in onCreate before any listener is attached; every view callback reads it, so none
     * may run before onCreate has set it.
     */
    private lateinit var viewBinding: DebugActivityBinding
    /**
     * The message dialog currently shown, or null; only showMessage creates it.
     */
    private var progressDialog: MessageDialog? = null

    companion object {
        fun createIntent(activity: Activity): Intent {
            return Intent(activity, PvCouchbaseDebugActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = DebugActivityBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        // Both toggleable buttons start enabled here; the presenter can later switch them through
        // setAutoSyncEnabled and setFeatureEnabled.
        setAutoSyncEnabled(true)
        viewBinding.sendLogsButton.setOnClickListener { presenter.sendLogs() }
        setFeatureEnabled(true)
        viewBinding.databaseUploadButton.setOnClickListener { presenter.startDatabaseUpload() }
        viewBinding.stopReplicatorButton.setOnClickListener { presenter.stopReplicator()}
        viewBinding.resetCheckpointButton.setOnClickListener { presenter.resetCheckpoint() }
        viewBinding.startIfStoppedButton.setOnClickListener { presenter.startReplicatorIfStopped() }
        viewBinding.startReplicatorButton.setOnClickListener { presenter.startReplicator() }
        viewBinding.refreshButton.setOnClickListener { presenter.refreshView() }
        viewBinding.singlePullButton.setOnClickListener { presenter.requestSinglePull() }
        viewBinding.singlePushButton.setOnClickListener { presenter.requestSinglePush() }

        // Keeps content clear of system bars and display cutouts: left and right insets become
        // root margins, the top becomes root padding and the bottom becomes padding on the content
        // container.
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _: View, insets: WindowInsetsCompat ->
            val safeAreaInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                    or WindowInsetsCompat.Type.displayCutout())

            viewBinding.root.setMargins(left = safeAreaInsets.left, right = safeAreaInsets.right)
            viewBinding.root.updatePadding(top = safeAreaInsets.top)
            viewBinding.contentContainer.updatePadding(bottom = safeAreaInsets.bottom)

            // Returning CONSUMED stops the insets from being passed on to child views, so no child
            // applies them a second time.
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Gathers dependencies from the app-wide App.settings, App.accountStore and App.appConfig
     * objects plus this activity's files and cache directories; the argument order must match the
     * ReplicationDebugPresenter constructor.
     */
    override fun createPresenter(): ReplicationDebugPresenter {
        val albumRepository = App.settings.albumRepository
        val mediaMetaStore = App.settings.mediaMetaStore
        val debugSettings = App.settings.debugSettings
        val accountManifestLoader = App.accountStore.accountManifestLoader()
        val couchbaseConfig = App.accountStore.couchbaseConfig()
        val analytics = App.appConfig

        return ReplicationDebugPresenter(
                albumRepository,
                mediaMetaStore,
                debugSettings,
                accountManifestLoader,
                filesDir,
                cacheDir,
                couchbaseConfig,
                analytics)
    }

    override fun showType(type: String) {
        viewBinding.typeText.text = "Type: $type"
    }

    override fun showOrderCounts(albumOrderCount: Int, unsharedFileOrderCount: Int, sharedFileOrderCount: Int) {
        viewBinding.albumOrderCountText.text = "Album Order Count: $albumOrderCount"
        viewBinding.unsharedFileOrderCountText.text = "Unshared File Order Count: $unsharedFileOrderCount"
        viewBinding.sharedFileOrderCountText.text = "Shared File Order Count: $sharedFileOrderCount"
    }

    /**
     * Toggles only the database upload button.
     */
    override fun setFeatureEnabled(flag: Boolean) {
        viewBinding.databaseUploadButton.isEnabled = flag
    }

    /**
     * Dismisses the previous dialog first so only one message dialog is on screen; if building the
     * new one throws, the field is left null rather than pointing at the dismissed dialog.
     */
    override fun showMessage(message: String) {
        progressDialog?.dismiss()
        progressDialog = null
        progressDialog = MessageDialog.Builder(this).setMessage(message).build()
        progressDialog?.show()
    }

    override fun showPrimaryState(state: String) {
        viewBinding.stateText.text = "State: $state"
    }

    override fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Closes any open message dialog without showing a new one; with none open the safe call makes
     * this a no-op.
     */
    override fun onReset() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Asks for confirmation before a one-time PULL replication; choosing No only closes the dialog
     * and the presenter is not called.
     */
    override fun hideProgress() {
        AlertDialogs.showSafely(
                AlertDialog.Builder(this)
                        .setMessage("This would reset the checkpoint before pulling, proceed?")
                        .setNegativeButton("No", null)
                        .setPositiveButton("Yes") { _, _ -> presenter.startOneTimeReplication(ReplicatorType.PULL) }
                        .create())
    }

    override fun showOverrideCounts(
            totalAuxiliarySharedDocumentCount: Int,
            totalAlbumOverrideCount: Int,
            totalFileOverrideCount: Int,
            totalMemberCount: Int,
            totalOwnerFileOrderCount: Int,
    ) {
        viewBinding.auxiliarySharedCountText.text = "Total Auxiliary Shared Count: $totalAuxiliarySharedDocumentCount "
        viewBinding.albumOverrideCountText.text = "Total Album Override Count: $totalAlbumOverrideCount"
        viewBinding.fileOverrideCountText.text = "Total File Override Count: $totalFileOverrideCount"
        viewBinding.memberCountText.text = "Total Member Count: $totalMemberCount"
        viewBinding.ownerFileOrderCountText.text = "Total Owner File Order Count: $totalOwnerFileOrderCount"
    }

    override fun showAlbumCounts(totalAlbumCount: Int, privateAlbumCount: Int, sharedAlbumCount: Int) {
        viewBinding.totalAlbumCountText.text = "Total Album Count: $totalAlbumCount"
        viewBinding.privateAlbumCountText.text = "Private Album Count: $privateAlbumCount"
        viewBinding.sharedAlbumCountText.text = "Shared Album Count: $sharedAlbumCount"
    }

    /**
     * Toggles only the send-logs button.
     */
    override fun setAutoSyncEnabled(flag: Boolean) {
        viewBinding.sendLogsButton.isEnabled = flag
    }

    override fun showAlbumTotal(totalAlbumCount: Int) {
        viewBinding.albumCountText.text = "Album Count: $totalAlbumCount"
    }

    /**
     * Asks for confirmation before the presenter purges all documents; nothing is purged unless
     * Yes is chosen.
     */
    override fun showLoading() {
        AlertDialogs.showSafely(
                AlertDialog.Builder(this)
                        .setMessage("Are you sure you want to purge all documents in Couchbase Media database?")
                        .setNegativeButton("No", null)
                        .setPositiveButton("Yes") { _, _ -> presenter.startPurgeDocuments() }
                        .create())
    }
    /**
     * Writes to fileCountText and trashCountText, which are separate views from the ones
     * showFileCounts fills.
     */
    override fun showTrashCounts(totalFileCount: Int, trashedFileCount: Int) {
        viewBinding.fileCountText.text = "File Count: $totalFileCount"
        viewBinding.trashCountText.text = "Trash Count: $trashedFileCount"
    }

    /**
     * Same confirmation text as the pull dialog, but Yes starts a one-time PUSH replication
     * instead.
     */
    override fun showEmptyState() {
        AlertDialogs.showSafely(
                AlertDialog.Builder(this)
                        .setMessage("This would reset the checkpoint before pulling, proceed?")
                        .setNegativeButton("No", null)
                        .setPositiveButton("Yes") { _, _ -> presenter.startOneTimeReplication(ReplicatorType.PUSH) }
                        .create())
    }

    override fun showState(state: String) {
        viewBinding.continuousStateText.text = "Continuous: $state"
    }

    override fun showError(error: String) {
        viewBinding.errorText.text = "Error: $error"
    }

    override fun showCounts(totalCount: Int, ownedCount: Int) {
        viewBinding.commentCountText.text = "Total Comment Count: $totalCount"
        viewBinding.ownedCommentCountText.text = "Total Owned Comment Count: $ownedCount"
    }

    /**
     * Dismissing here keeps the message dialog from outliving the visible activity; a new one
     * appears only on the next showMessage.
     */
    override fun onStop() {
        super.onStop()
        progressDialog?.dismiss()
        progressDialog = null
    }

    override fun showFileCounts(
            totalFileCount: Int,
            privateFileCount: Int,
            sharedFileCount: Int,
            trashedFileCount: Int,
    ) {
        // The trash count here goes to totalTrashCountText, so it can differ from the value
        // showTrashCounts last wrote.
        viewBinding.totalFileCountText.text = "Total File Count: $totalFileCount"
        viewBinding.privateFileCountText.text = "Private File Count: $privateFileCount"
        viewBinding.sharedFileCountText.text = "Shared File Count: $sharedFileCount"
        viewBinding.totalTrashCountText.text = "Trash Count: $trashedFileCount"
    }
}
