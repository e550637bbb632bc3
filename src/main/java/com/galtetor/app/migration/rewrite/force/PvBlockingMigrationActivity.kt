/*
 * Shows a full-screen migration screen whose state is driven by BlockingMigrationPresenter, built
 * from the session's migration controller and the network monitor. The presenter calls the view
 * methods, which switch between a no-connection container and a migrating container. Those methods
 * also swap the title and message text and fade the progress bar, retry button and contact-support
 * button in or out. Button clicks go back to the presenter for retries, or open the support
 * screen. A debug popup is wired up only when DebugFlags is enabled.
 */
package com.galtetor.app.migration.rewrite.force

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.galtetor.app.App
import com.galtetor.app.migration.rewrite.help.PvBlockingMigrationSupportActivity
import com.galtetor.app.migration.rewrite.testing.BlockingRewriteMigrationTestActivity
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity
import unnamed.ActivityBlockingMigrationBinding
import unnamed.AppNavigator
import unnamed.BlockingMigrationPresenter
import unnamed.BlockingMigrationView
import unnamed.DebugFlags
import unnamed.ResourceIds
import unnamed.ViewUtils
import unnamed.isTiramisu

class PvBlockingMigrationActivity : PvBasePresenterActivity<BlockingMigrationView, BlockingMigrationPresenter>(), BlockingMigrationView {
    /**
     * Assigned only in onCreate, so any view method the presenter calls before inflation would
     * throw UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: ActivityBlockingMigrationBinding

    override fun createPresenter(): BlockingMigrationPresenter {
        return BlockingMigrationPresenter(this, App.session.rewriteMigrationController, App.settings.networkMonitor)
    }

    companion object Launcher {
        fun createIntent(context: Context): Intent {
            // NEW_TASK together with CLEAR_TASK clears any existing task first, so this screen
            // becomes the root and Back cannot return to earlier screens.
            return Intent(context, PvBlockingMigrationActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
    }

    /**
     * Switches to the migrating layout and reveals the blocked-app message that hideDeleting only
     * makes invisible.
     */
    override fun showDeleting() {
        ViewUtils.hide(viewBinding.noConnectionContainer)
        ViewUtils.show(viewBinding.migratingContainer)

        viewBinding.textTitle.setText(ResourceIds.py_blocking_migration_title_migrating)
        ViewUtils.show(viewBinding.textAppBlockedMessage)
    }

    override fun showError() {
        // Any error restarts the whole app instead of showing an error state on this screen.
        AppNavigator.restartApp(this)
    }

    /**
     * Only replaces the title and message texts; container and button visibility stay as the
     * previous call left them.
     */
    override fun showContent() {
        viewBinding.textTitle.text = getString(ResourceIds.py_no_connection_failed_title)
        viewBinding.textAppBlockedMessage.text = getString(ResourceIds.py_blocking_migration_message)
    }

    /**
     * Keeps the message's layout space via makeInvisible rather than hide, unlike the containers
     * above.
     */
    override fun hideDeleting() {
        ViewUtils.show(viewBinding.noConnectionContainer)
        ViewUtils.hide(viewBinding.migratingContainer)

        viewBinding.textTitle.setText(ResourceIds.py_no_connection_title)
        ViewUtils.makeInvisible(viewBinding.textAppBlockedMessage)
    }

    /**
     * Despite its name, this toggles only the mobile-connection warning container.
     */
    override fun setPremiumVisible(isVisible: Boolean) {
        ViewUtils.setVisible(viewBinding.mobileConnectionWarningContainer, isVisible)
    }

    /**
     * Moves to the failed state: the progress bar goes, the retry button appears, and the flag
     * picks both the large-file message and whether the support button is shown.
     */
    override fun setContactSupportVisible(isContactSupportVisible: Boolean) {
        ViewUtils.fadeOut(viewBinding.progressMigration)
        ViewUtils.fadeIn(viewBinding.buttonMigrationComplete)

        viewBinding.textTitle.text = getString(ResourceIds.py_no_connection_failed_title)
        viewBinding.textAppBlockedMessage.text = if (isContactSupportVisible) {
            getString(ResourceIds.py_migration_failed_description_large_file)
        } else {
            getString(ResourceIds.py_migration_failed_description)
        }

        if (isContactSupportVisible) {
            ViewUtils.fadeIn(viewBinding.buttonContactSupport)
        } else {
            ViewUtils.fadeOut(viewBinding.buttonContactSupport)
        }
    }

    /**
     * Controls only the retry/complete button, not the progress bar itself.
     */
    override fun setProgressVisible(isVisible: Boolean) {
        if (isVisible) {
            ViewUtils.fadeIn(viewBinding.buttonMigrationComplete)
        } else {
            ViewUtils.fadeOut(viewBinding.buttonMigrationComplete)
        }
    }

    override fun showProgress(isVisible: Boolean, currentProgress: Int) {
        viewBinding.textTitle.text = getString(ResourceIds.py_blocking_migration_title_migrating)
        if (isVisible) {
            ViewUtils.fadeIn(viewBinding.progressMigration)
        } else {
            ViewUtils.fadeOut(viewBinding.progressMigration)
        }
        // A value of 13 or less keeps the bar indeterminate; for example, 14 switches it to
        // determinate and animates it to 14.
        if (currentProgress <= 13) {
            // Low progress values are shown as an indeterminate spinner
            viewBinding.progressMigration.isIndeterminate = true
        } else {
            viewBinding.progressMigration.isIndeterminate = false
            viewBinding.progressMigration.setProgress(currentProgress, true)
        }
        // The support button is always hidden while progress is shown, whatever isVisible is.
        ViewUtils.hide(viewBinding.buttonContactSupport)
        if (isVisible) {
            viewBinding.textAppBlockedMessage.text = getString(ResourceIds.py_migration_description)
        }
    }

    @SuppressLint("RestrictedApi")
    fun showDebugMenu() {
        // The flag is checked again here because this method is public and can be called apart
        // from the click listener.
        if (!DebugFlags.isEnabled()) return
        val popup = PopupMenu(this, viewBinding.buttonDebugMenu)
        popup.menu.add("Disable blocking migration").setOnMenuItemClickListener(onDisableBlockingClicked)
        popup.menu.add("Migration testing").setOnMenuItemClickListener {
            startActivity(BlockingRewriteMigrationTestActivity.createIntent(this))
            true
        }
        popup.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val systemBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        enableEdgeToEdge(navigationBarStyle = systemBarStyle, statusBarStyle = systemBarStyle)
        viewBinding = ActivityBlockingMigrationBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        viewBinding.buttonMigrationComplete.setOnClickListener(onRetryClicked)
        viewBinding.buttonContactSupport.setOnClickListener(onSupportClicked)

        // Asks for notification permission only when isTiramisu() is true and the permission is
        // not yet granted; no result callback is overridden in this class.
        if (isTiramisu() && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1001)
        }

        // The button stays hidden, and gets no listener, unless debug flags are on.
        ViewUtils.showIf(viewBinding.buttonDebugMenu, DebugFlags.isEnabled())
        if (DebugFlags.isEnabled()) {
            viewBinding.buttonDebugMenu.setOnClickListener(onDebugMenuClicked)
        }
    }

    /**
     * Retry is handled entirely by the presenter; the clicked view is ignored.
     */
    private val onRetryClicked = View.OnClickListener { v ->
        presenter.onRestartRequested()
    }

    private val onSupportClicked = View.OnClickListener { v ->
        startActivity(PvBlockingMigrationSupportActivity.createIntent(this))
    }

    private val onDebugMenuClicked = View.OnClickListener { v ->
        showDebugMenu()
    }

    /**
     * Calls the toggle only while the controller reports that migration should block, and returns
     * true in every case so the menu click counts as handled.
     */
    private val onDisableBlockingClicked = MenuItem.OnMenuItemClickListener {
        val controller = App.session.rewriteMigrationController
        if (controller.shouldBlockMigration()) {
            controller.toggleBlockLegacyAccess()
        }
        true
    }

}
