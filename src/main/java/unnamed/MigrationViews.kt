/*
 * Exposes the migration test screen's views as Activity extension properties, each resolving its
 * id through a private lookup backed by ViewCache. The lookup keeps one map of id to weak view
 * reference per activity key, so repeated reads reuse a view until it is garbage collected and
 * only then call findViewById again.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.ToggleButton
import java.lang.ref.WeakReference

// Looks the view up in the per-activity cache first and falls back to findViewById, caching the result weakly.
private inline fun <reified T : View> Activity.getCachedView(id: Int): T {
    // The key's map is created and stored on first access, so every getter for the same activity
    // shares one map.
    val key = ViewCache.keyOf(this)
    val views = ViewCache.cache()[key]
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache().put(key, it) }
    // A cleared reference, or a cached view that is not a T, makes the reified as? cast yield
    // null, so the view is fetched again and its entry replaced.
    return views[id]?.get() as? T ?: findViewById<T>(id).also { views[id] = WeakReference(it) }
}

/**
 * Each property runs the lookup on every read and stores nothing on the activity itself; its
 * declared type must match the view with that id in the layout.
 */
val Activity.migrationTestStatusText: TextView get() = getCachedView(ViewIds.migration_test_status)
val Activity.migrationToggleSwitchboardButton: Button get() = getCachedView(ViewIds.migration_toggle_switchboard)
val Activity.migrationExtraOptionsText: TextView get() = getCachedView(ViewIds.migration_extra_options)
val Activity.migrationInternalStorageText: TextView get() = getCachedView(ViewIds.migration_internal_storage)
val Activity.migrationWorkerStatusText: TextView get() = getCachedView(ViewIds.migration_worker_status)
val Activity.migrationTestUploadLogButton: Button get() = getCachedView(ViewIds.migration_test_upload_log)
val Activity.migrationTestClearLogButton: Button get() = getCachedView(ViewIds.migration_test_clear_log)
val Activity.migrationSwitchboardOverrideText: TextView get() = getCachedView(ViewIds.migration_switchboard_override)
val Activity.migrationCancelWorkerButton: Button get() = getCachedView(ViewIds.migration_cancel_worker)
val Activity.migrationCancelRunningWorkerButton: Button get() = getCachedView(ViewIds.migration_cancel_running_worker)
val Activity.migrationTestRequireIdleToggleButton: ToggleButton get() = getCachedView(ViewIds.migration_test_require_idle)
val Activity.migrationTestCheckConstraintsButton: Button get() = getCachedView(ViewIds.migration_test_check_constraints)
val Activity.migrationTestScheduleButton: Button get() = getCachedView(ViewIds.migration_test_schedule)
val Activity.migrationTestFileTransferButton: Button get() = getCachedView(ViewIds.migration_test_file_transfer)
val Activity.migrationTestValidateDataButton: Button get() = getCachedView(ViewIds.migration_test_validate_data)
val Activity.migrationTestCheckIdleButton: Button get() = getCachedView(ViewIds.migration_test_check_idle)
val Activity.migrationTestResetStateButton: Button get() = getCachedView(ViewIds.migration_test_reset_state)
val Activity.migrationTestResetConsentButton: Button get() = getCachedView(ViewIds.migration_test_reset_consent)
val Activity.migrationTestShowConstraintsButton: Button get() = getCachedView(ViewIds.migration_test_show_constraints)
