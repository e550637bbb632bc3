/*
 * Shows the state of the blocking rewrite migration as plain diagnostic text. The activity
 * implements StorageMigrationView, and each callback formats its arguments into labelled strings
 * on views of the inflated binding, with booleans shown as Yes or No. The presenter is built from
 * App session and account store objects, and the start and stop buttons send their clicks straight
 * to it. The binding is only assigned in onCreate, so every callback must run after onCreate.
 */
package com.galtetor.app.migration.rewrite.testing

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import com.galtetor.app.App
import com.galtetor.app.base.mvp.BasePresenterThemedActivity
import unnamed.BlockingMigrationCohort
import unnamed.BlockingMigrationStatus
import unnamed.BlockingRewriteMigrationBinding
import unnamed.NoneError
import unnamed.StorageMigrationPresenter
import unnamed.StorageMigrationView
import unnamed.SyncState2

@SuppressLint("SetTextI18n")
class BlockingRewriteMigrationTestActivity : BasePresenterThemedActivity<StorageMigrationView, StorageMigrationPresenter>(), StorageMigrationView {
    companion object {
        /**
         * Builds an explicit intent with no extras, and the activity reads nothing from its
         * intent.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, BlockingRewriteMigrationTestActivity::class.java)
        }
    }

    /**
     * Assigned in onCreate; a view callback that reads this property earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: BlockingRewriteMigrationBinding

    /**
     * Turns a flag into display text, so true reads as Yes and false as No in every status line.
     */
    private fun Boolean.toYesNo() = if (this) "Yes" else "No"

   /**
    * Connects the presenter to the rewrite migration controller, the scoped storage migration
    * manager and the account manifest repository, all taken from App.
    */
   override fun createPresenter(): StorageMigrationPresenter {
        return StorageMigrationPresenter(
            migrationManager = App.session.rewriteMigrationController,
            scopedStorageManager = App.session.scopedStorageMigrationManager,
            accountManifestRepository = App.accountStore.manifestRepository()
        )
   }

    /**
     * The readiness flag is labelled as whether all missing data has been computed, so false shows
     * "All missing data computed: No".
     */
    override fun showFolderAndFileCounts(folderCount: Int, fileCount: Int, isMigrationReady: Boolean) {
        binding.folderCountText.text = "Folder Count (excluding Trash): $folderCount"
        binding.scannedFileCountText.text = "File Count: $fileCount"
        binding.allMissingDataText.text = "All missing data computed: ${isMigrationReady.toYesNo()}"
    }

    override fun showAlbumAndFileCounts(albumCount: Int, fileCount: Int) {
        binding.albumCountText.text = "Album Count: $albumCount"
        binding.fileCountText.text = "File Count: $fileCount"
    }

    override fun showScopedStorageMigrated(isScopedStorageMigrated: Boolean) {
        binding.scopedStorageText.text = "Is Scoped Storage Migrated: ${isScopedStorageMigrated.toYesNo()}"
    }

    override fun showPlatformStatus(isMultiPlatform: Boolean, isIdMismatch: Boolean) {
        binding.multiPlatformText.text = "Is Multi-Platform: ${isMultiPlatform.toYesNo()}"
        binding.idMismatchText.text = "Has ID Mismatch: ${isIdMismatch.toYesNo()}"
    }

    override fun showSharedContent(hasSharedContent: Boolean) {
        binding.hasSharedContentText.text = "Has Shared Content: ${hasSharedContent.toYesNo()}"
    }

    override fun showUpdate(update: BlockingMigrationStatus) {
        binding.serverStatusText.text = "Server Status: ${update.serverStatus}"
        binding.clientStatusText.text = "Client Status: ${update.clientStatus}"
        binding.rewriteStatusText.text = "Rewrite Status: ${update.rewriteStatus}"
        // The server error is shown only when the server status is SERVER_FAILED. In every other
        // state, NoneError is shown, so an error value left on the update
        // never appears next to a non-failed status.
        val error = if (update.serverStatus == SyncState2.SERVER_FAILED) {
            update.serverError
        } else {
            NoneError
        }
        binding.serverErrorText.text = "Server Error: $error"
        // The error count is labelled as the retry count and is shown whatever the server status
        // is.
        binding.retryCountText.text = "Retry Count: ${update.errorCount}"
    }

    override fun showCohortSettings(cohort: BlockingMigrationCohort) {
        binding.blockingEnabledText.text = "Blocking Migration Enabled: ${cohort.isMigrationEnabled.toYesNo()}"
        binding.multiPlatformAllowedText.text = "Is Multi-platform Allowed: ${cohort.allowMultiPlatform.toYesNo()}"
        binding.idMismatchAllowedText.text = "Is ID Mismatch Allowed: ${cohort.allowTidCbidMismatch.toYesNo()}"
        binding.sharedContentAllowedText.text = "Is Shared Content Allowed: ${cohort.allowSharedContent.toYesNo()}"
        // With allowMissingSharedOriginals true, the concatenation gives "Is Missing Shared
        // Originals Allowed: Yes".
        binding.missingSharedAllowedText.text = "Is Missing Shared Originals Allowed: " +
                cohort.allowMissingSharedOriginals.toYesNo()
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstance: Bundle?) {
        // Edge-to-edge is enabled before super.onCreate and before any content view is set.
        enableEdgeToEdge()
        super.onCreate(savedInstance)
        binding = BlockingRewriteMigrationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Start reports scoped storage as granted and stop reports the migration as done; both
        // clicks go to the presenter with no checks here.
        binding.startButton.setOnClickListener { presenter.onScopedStorageGranted() }
        binding.stopButton.setOnClickListener{ presenter.onMigrated() }
    }
}
