/*
 * Shows whether the app needs all-files access and lets the user grant it from system settings.
 * onCreate wires three buttons and fills the title and description. The presenter built in
 * createPresenter then drives onRecoveryStateChanged, and each state shows its own set of views.
 */
package com.galtetor.app.settings.recovery

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.activity.enableEdgeToEdge
import com.galtetor.app.App
import com.galtetor.app.base.mvp.BasePresenterPrivateActivity
import com.galtetor.app.base.view.PrivateActivity
import com.safedk.android.utils.Logger
import unnamed.ImportRequirement
import unnamed.LayoutIds
import unnamed.ResourceIds
import unnamed.ScopedStorageRecoveryCallback
import unnamed.ScopedStorageRecoveryPresenter
import unnamed.findAllFilesButton
import unnamed.findBackButton
import unnamed.findDescriptionText
import unnamed.findDoneButton
import unnamed.findNotRequiredNote
import unnamed.findRecoveredText
import unnamed.findRecoveryIcon
import unnamed.findRequiredDetails
import unnamed.findTitleText
import unnamed.isR

class FileAccessRecoveryActivity : BasePresenterPrivateActivity<ScopedStorageRecoveryCallback, ScopedStorageRecoveryPresenter>(), ScopedStorageRecoveryCallback {

    override fun getLayoutId(): Int = LayoutIds.file_access_recovery_activity

    override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstance)
        // When isR() is false the screen finishes at once, and the return skips wiring listeners
        // and setting text.
        if (!isR()) {
            finish()
            return
        }

        findAllFilesButton().setOnClickListener { openAllFilesAccess(this, it) }
        findBackButton().setOnClickListener { onBackClicked(this, it) }
        findDoneButton().setOnClickListener { onDoneClicked(this, it) }

        findTitleText().text = getString(ResourceIds.file_access_recovery_title)
        // The description is a format string filled with the app's own name.
        findDescriptionText().text = getString(ResourceIds.file_access_recovery_description, getString(ResourceIds.app_name))
    }

    override fun onRecoveryStateChanged(scopedStorageRecoveryState: ImportRequirement) {
        // Each branch sets all nine views, so no visibility carries over from an earlier state.
        // GONE removes a view from the layout while INVISIBLE keeps its space, so in REQUIRED the
        // hidden text, buttons and note still reserve room.
        when (scopedStorageRecoveryState) {
            // Nothing is needed, so only the note and the Done button are shown.
            ImportRequirement.NOT_REQUIRED -> {
                findRecoveryIcon().visibility = View.GONE
                findAllFilesButton().visibility = View.GONE
                findTitleText().visibility = View.GONE
                findDescriptionText().visibility = View.GONE
                findRequiredDetails().visibility = View.GONE
                findRecoveredText().visibility = View.GONE
                findBackButton().visibility = View.GONE
                findNotRequiredNote().visibility = View.VISIBLE
                findDoneButton().visibility = View.VISIBLE
            }
            // Access is needed, so the icon, both texts, the details and the all-files button are
            // shown.
            ImportRequirement.REQUIRED -> {
                findRecoveryIcon().visibility = View.VISIBLE
                findTitleText().visibility = View.VISIBLE
                findDescriptionText().visibility = View.VISIBLE
                findRequiredDetails().visibility = View.VISIBLE
                findAllFilesButton().visibility = View.VISIBLE
                findRecoveredText().visibility = View.INVISIBLE
                findBackButton().visibility = View.INVISIBLE
                findNotRequiredNote().visibility = View.INVISIBLE
                findDoneButton().visibility = View.INVISIBLE
            }
            // Only the recovered text and the Back button remain. Done is removed, which leaves
            // Back as the way out.
            ImportRequirement.RECOVERED -> {
                findRecoveryIcon().visibility = View.GONE
                findTitleText().visibility = View.GONE
                findDescriptionText().visibility = View.GONE
                findRequiredDetails().visibility = View.GONE
                findAllFilesButton().visibility = View.GONE
                findDoneButton().visibility = View.GONE
                findRecoveredText().visibility = View.VISIBLE
                findBackButton().visibility = View.VISIBLE
                findNotRequiredNote().visibility = View.INVISIBLE
            }
        }
    }

    override fun createPresenter(): ScopedStorageRecoveryPresenter {
        // The source extra is cast to String without a null check, so the intent must come from
        // createIntent. A missing extra makes the cast throw.
        return ScopedStorageRecoveryPresenter(
            getArgument(EXTRA_SOURCE) as String,
            App.session.mediaManifests,
            App.session.scopedStorageMigrationManager,
            App.appConfig,
            App.accountStore.storagePermission(),
        )
    }

    companion object {
        private const val EXTRA_SOURCE = "SOURCE"

        /**
         * Stores source under EXTRA_SOURCE, which createPresenter reads back.
         */
        fun createIntent(context: Context, source: String): Intent {
            return Intent(context, FileAccessRecoveryActivity::class.java)
                .putExtra(EXTRA_SOURCE, source)
        }

        private fun openAllFilesAccess(activity: FileAccessRecoveryActivity, view: View) {
            // The package URI points the system settings page at this app's own all-files access
            // entry.
            val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
            intent.data = Uri.fromParts("package", activity.packageName, null)
            activity.startPrivateActivity(intent)
        }

        /**
         * Back and Done both just finish the activity. They differ only in which state shows them.
         */
        private fun onBackClicked(activity: FileAccessRecoveryActivity, view: View) {
            activity.finish()
        }

        private fun onDoneClicked(activity: FileAccessRecoveryActivity, view: View) {
            activity.finish()
        }

        /**
         * Same start helper as in the settings screen: it logs a debug line, then starts the
         * intent unless it is null.
         */
        fun PrivateActivity.startPrivateActivity(createIntent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/galtetor/app/base/view/PrivateActivity;->startActivity(Landroid/content/Intent;)V")
            if (createIntent == null) {
                return
            }
            startActivity(createIntent)
        }
    }
}
