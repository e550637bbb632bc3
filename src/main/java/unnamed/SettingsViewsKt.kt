/*
 * Extension getters on an Activity for a settings screen's switch, experiment layouts and feature
 * flag override checkboxes. Each getter goes through cachedView, which keeps one map of weak
 * references per activity key in ViewReferenceCache. A repeated lookup reuses the found view while
 * it is still alive and falls back to findViewById once the reference has been cleared.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import java.lang.ref.WeakReference

// Finds a view by id in the given activity, keeping weak references per activity so later lookups skip findViewById.
private inline fun <reified T : View> cachedView(root: Activity, id: Int): T {
    // Views are grouped under the key ViewReferenceCache gives this activity, so each activity has
    // its own id map.
    val key = ViewReferenceCache.keyFor(root)
    var views = ViewReferenceCache.cache.get(key)
    // The first lookup for an activity creates and registers its map.
    if (views == null) {
        views = LinkedHashMap()
        ViewReferenceCache.cache.put(key, views)
    }
    // A cleared reference or a view of another type gives null, which leads to a fresh
    // findViewById.
    val cached = views[id]?.get() as? T
    if (cached != null) {
        return cached
    }
    val found = root.findViewById<T>(id)
    views[id] = WeakReference(found)
    // Throws a NullPointerException when the id is not in the activity's layout.
    return found!!
}

internal fun Activity.findDisableRemoteAssignmentSwitch(): SwitchMaterial = cachedView(this, ViewIds.disable_remote_assignment)

internal fun Activity.findDisabledExperimentsLayout(): LinearLayout = cachedView(this, ViewIds.disabled_experiments)

internal fun Activity.findEnabledExperimentsLayout(): LinearLayout = cachedView(this, ViewIds.enabled_experiments)

internal fun Activity.findLegacyScopedStorageNoticeOverrideBox(): CheckBox = cachedView(this, ViewIds.feature_flag_legacy_scoped_storage_notice_override)

internal fun Activity.findFeatureFlagOverrideBox(): CheckBox = cachedView(this, ViewIds.feature_flag_override)

internal fun Activity.findRewriteMigrationCohortOverrideBox(): CheckBox = cachedView(this, ViewIds.feature_flag_rewrite_migration_cohort_override)

internal fun Activity.findRewriteScopedStorageNoticeOverrideBox(): CheckBox = cachedView(this, ViewIds.feature_flag_rewrite_scoped_storage_notice_override)

internal fun Activity.findScopedStorageMigrationCohortOverrideBox(): CheckBox = cachedView(this, ViewIds.feature_flag_scoped_storage_migration_cohort_override)
