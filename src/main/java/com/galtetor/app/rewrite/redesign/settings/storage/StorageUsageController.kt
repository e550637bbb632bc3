package com.galtetor.app.rewrite.redesign.settings.storage

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.galtetor.core.utilities.FileUtils
import com.getkeepsafe.morpheus.R
import unnamed.StorageUsageBinding
import unnamed.createAndShowSafely

/**
 * The storage screen's views, shared by the screen with the backup card and its fallback: the
 * usage of the app's data and cache, and the confirmations before either is cleared.
 */
class StorageUsageController(private val activity: AppCompatActivity, private val binding: StorageUsageBinding) {

    fun setupToolbar() {
        activity.setSupportActionBar(binding.toolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setTitle(R.string.storage_usage_title)
    }

    fun showUsage(totalLocalBytes: Long, appDataBytes: Long, cacheBytes: Long) {
        binding.scrollView.visibility = View.VISIBLE
        binding.storageUsage.setUsage(totalLocalBytes, appDataBytes, cacheBytes)
        binding.headerText.text = FileUtils.formatBytes(totalLocalBytes)
        binding.detailText.text = activity.getString(R.string.storage_usage_breakdown,
            FileUtils.formatBytes(appDataBytes), FileUtils.formatBytes(cacheBytes))
    }

    fun showCacheCleared(bytesCleared: Long) {
        Toast.makeText(activity, activity.getString(R.string.storage_cache_cleared, FileUtils.formatBytes(bytesCleared)),
            Toast.LENGTH_SHORT).show()
    }

    fun confirmClearCache(cacheBytes: Long, onConfirmed: () -> Unit) =
        confirm(activity.getString(R.string.storage_confirm_clear_cache, FileUtils.formatBytes(cacheBytes)), onConfirmed)

    /** Every file is backed up: the local copies can go. */
    fun confirmLocalDelete(onConfirmed: () -> Unit) = confirm(activity.getString(R.string.storage_confirm_clear_data), onConfirmed)

    fun confirmClearData(onConfirmed: () -> Unit) = confirmLocalDelete(onConfirmed)

    /** Some files are not backed up yet and would be lost with the local copies. */
    fun confirmSync(unsyncedCount: Int, onConfirmed: () -> Unit) =
        confirm(activity.resources.getQuantityString(R.plurals.storage_confirm_unsynced, unsyncedCount, unsyncedCount), onConfirmed)

    /** Nothing is stored: the usage gives way to the empty note. */
    fun showEmpty() {
        binding.scrollView.visibility = View.GONE
        binding.headerText.setText(R.string.storage_usage_empty)
    }

    private fun confirm(message: String, onConfirmed: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _, _ -> onConfirmed() }
            .createAndShowSafely()
    }
}
