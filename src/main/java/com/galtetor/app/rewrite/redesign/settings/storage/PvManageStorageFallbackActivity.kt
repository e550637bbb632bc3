/*
 * Shows the same storage screen without the backup status card, driven by an
 * ExpiryCountdownPresenter that the activity creates and manages itself. onCreate styles the
 * system bars, inflates the binding and builds the StorageUsageController, then hides the status
 * card, wires the buttons and attaches the presenter, and onDestroy detaches it. Presenter
 * callbacks for usage, cleared bytes and confirmations go straight to the controller.
 */
package com.galtetor.app.rewrite.redesign.settings.storage

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.galtetor.app.App
import unnamed.ExpiryCountdownPresenter
import unnamed.ExpiryView
import unnamed.StorageUsageBinding

class PvManageStorageFallbackActivity : AppCompatActivity(), ExpiryView {

    private lateinit var viewHelper: StorageUsageController
    private lateinit var viewBinding: StorageUsageBinding
    private lateinit var presenter: ExpiryCountdownPresenter

    companion object IntentFactory {
        fun createIntent(context: Context): Intent {
            return Intent(context, PvManageStorageFallbackActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Bar style follows the current night mode
        val nightModeFlags =
            resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // Runs before super.onCreate and setContentView. In night mode both bars get a dark
        // transparent style, and otherwise a light transparent one with black as the dark scrim.
        enableEdgeToEdge(
            statusBarStyle = if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                SystemBarStyle.dark(Color.TRANSPARENT)
            } else {
                SystemBarStyle.light(Color.TRANSPARENT,
                    Color.BLACK)
            }, navigationBarStyle = if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                SystemBarStyle.dark(Color.TRANSPARENT)
            } else {
                SystemBarStyle.light(Color.TRANSPARENT,
                    Color.BLACK)
            },
        )
        super.onCreate(savedInstanceState)
        viewBinding = StorageUsageBinding.inflate(layoutInflater)
        setContentView(viewBinding.container)
        viewHelper = StorageUsageController(this, viewBinding)

        viewHelper.setupToolbar()
        // The backup status card is hidden because this view interface has no showStatus method to
        // fill it.
        viewBinding.contentLayout.visibility = View.GONE
        // Built here rather than by a base class, so this activity owns the matching attach and
        // detach calls.
        presenter = ExpiryCountdownPresenter(this, App.appConfig)
        viewBinding.primaryButton.setOnClickListener { presenter.startCountdown() }
        viewBinding.secondaryButton.setOnClickListener { presenter.refreshOnResume() }
        // Attached only after the controller and click listeners exist, so any view call the
        // presenter makes from then on finds them ready.
        presenter.attach(this)
    }

    override fun onDestroy() {
        // Paired with attach in onCreate, and runs before super.onDestroy.
        presenter.detach()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up navigation just finishes the activity.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun showStorageUsage(totalLocalBytes: Long, appDataBytes: Long, cacheBytes: Long) {
        viewHelper.showUsage(totalLocalBytes, appDataBytes, cacheBytes)
    }

    override fun showBytesCleared(bytesCleared: Long) {
        viewHelper.showCacheCleared(bytesCleared)
    }

    /**
     * Only this view asks for clear-data confirmation, and the callback goes to the controller
     * unchanged.
     */
    override fun confirmClearData(onConfirmed: () -> Unit) {
        viewHelper.confirmClearData(onConfirmed)
    }

    override fun confirmClearCache(cacheBytes: Long, onConfirmed: () -> Unit) {
        viewHelper.confirmClearCache(cacheBytes, onConfirmed)
    }

    override fun dismiss() = viewHelper.showEmpty()
}
