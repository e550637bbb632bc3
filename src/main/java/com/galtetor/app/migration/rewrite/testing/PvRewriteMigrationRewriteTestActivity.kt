/*
 * Displays migration scan and cleanup diagnostics for testing. The activity implements
 * MigrationScanView, and each callback writes a labelled string into one of the numbered TextViews
 * of a generic scroll layout. showErrors reports validation results in an alert dialog instead.
 * Four buttons send cancel, account-reset observation, cleanup and validation loading to the
 * presenter, and an insets listener keeps the content clear of system bars and display cutouts.
 */
package com.galtetor.app.migration.rewrite.testing

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity
import unnamed.MigrationCleanupPresenter
import unnamed.MigrationScanView
import unnamed.MigrationState
import unnamed.RewriteMode
import unnamed.ScrollViewBinding
import unnamed.SyncState2
import unnamed.setMargins
import unnamed.showSafely

/**
 * The text view numbers do not follow callback order: for example, the scanned file count goes to
 * textView1, the folder count to textView2 and the plain file count to textView9.
 */
@SuppressLint("SetTextI18n")
class PvRewriteMigrationRewriteTestActivity : PvBasePresenterActivity<MigrationScanView, MigrationCleanupPresenter>(), MigrationScanView {
    lateinit var binding: ScrollViewBinding

    companion object {
        fun createIntent(activity: Activity): Intent {
            return Intent(activity, PvRewriteMigrationRewriteTestActivity::class.java)
        }
    }

    /**
     * Two views carry the label File Count. This one takes the scanned count, and showFileCount
     * fills textView9.
     */
    override fun showScannedFileCount(fileCount: Int) {
        binding.textView1.text = "File Count: $fileCount"
    }

    override fun showMigrationReady(isMigrationReady: Boolean) {
        binding.textView3.text = "All missing data computed: ${isMigrationReady.toYesNo()}"
    }

    override fun showFileCount(fileCount: Int) {
        binding.textView9.text = "File Count: $fileCount"
    }

    override fun showAlbumCount(albumCount: Int) {
        binding.textView4.text = "Album Count: $albumCount"
    }

    override fun showFolderCount(folderCount: Int) {
        binding.textView2.text = "Folder Count (excluding Trash): $folderCount"
    }

    override fun setRequired(isRequired: Boolean) {
        binding.textView6.text = "Cleanup Required: ${isRequired.toYesNo()}"
    }

    override fun setFinished(isFinished: Boolean) {
        binding.textView5.text = "Cleanup Finished: ${isFinished.toYesNo()}"
    }

    override fun showStatus(status: String) {
        binding.textView7.text = "Cleanup Status: $status"
    }

    /**
     * The parameters arrive as client, server, rewrite, but the server value goes to textView10
     * and the client value to textView8.
     */
    override fun showServerInfo(
        client: MigrationState,
        server: SyncState2,
        rewrite: RewriteMode
    ) {
        binding.textView10.text = "Server Status: $server"
        binding.textView8.text = "Client Status: $client"
        binding.textView11.text = "Rewrite Status: $rewrite"
    }

    override fun showErrors(errors: List<String>) {
        // An empty list counts as success and shows a fixed confirmation message instead of an
        // empty dialog.
        if (errors.isEmpty()) {
            AlertDialog.Builder(this)
                .setMessage("Content is migrated correctly")
                .setPositiveButton("OK") { _, _ -> }
                .create()
                .showSafely()
        } else {
            // Each error gets its own line, so errors a and b give a two-line message with a above
            // b. The lambda passes each string through unchanged.
            val message = errors.joinToString("\n") { it }
            AlertDialog.Builder(this)
                .setMessage(message)
        .setPositiveButton("OK") { _, _ -> }
        .create()
        .showSafely()
        }
    }

    /**
     * The arguments are positional: manifest repository, cleanup manager, work manager, media
     * metadata store and album repository, in that order.
     */
    override fun createPresenter(): MigrationCleanupPresenter {
        return MigrationCleanupPresenter(
            App.accountStore.manifestRepository(),
            App.settings.cleanupManager,
            App.accountStore.workManager,
            App.settings.mediaMetaStore,
            App.settings.albumRepository
        )
    }

    fun Boolean.toYesNo() = if (this) "Yes" else "No"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ScrollViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // button1 cancels cleanup, button2 runs it, button3 starts observing account reset and
        // button4 loads validation data.
        binding.button1.setOnClickListener { presenter.cancelCleanup() }
        binding.button3.setOnClickListener { presenter.observeAccountReset() }
        binding.button2.setOnClickListener { presenter.runCleanup() }
        binding.button4.setOnClickListener { presenter.loadValidationData() }
        // System bar and cutout insets: side margins and top padding on the root, bottom padding on the content
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val bars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars()
                        or WindowInsetsCompat.Type.displayCutout()
            )
            // Left and right insets become margins on the root, not padding.
            binding.root.setMargins(left = bars.left, right = bars.right)

            // Only the top padding is replaced. Because the value is set rather than added, a top
            // inset of 24 still gives 24 however many times insets are dispatched.
            binding.root.setPadding(binding.root.paddingLeft, bars.top, binding.root.paddingRight, binding.root.paddingBottom)
            // The bottom inset goes to the inner linear layout, so the end of the content sits
            // above the bottom bar.
            binding.linearLayout.setPadding(binding.linearLayout.paddingLeft, binding.linearLayout.paddingTop, binding.linearLayout.paddingRight, bars.bottom)


            // Returning CONSUMED stops the insets from reaching child views, so nothing below
            // applies them again.
            WindowInsetsCompat.CONSUMED
        }
    }
}
