/*
 * Lets the testing screen's code reach its views as extension properties. Each getter runs
 * requireViewById on every access, caching nothing, and throws IllegalArgumentException when the
 * current layout lacks the id instead of returning null.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

// The views of the switchboard testing screen; the override boxes carry the ids its toggle
// handlers route by.

val Activity.disableRemoteAssignmentSwitch: CompoundButton get() = requireViewById(R.id.disableRemoteAssignmentSwitch)
val Activity.featureFlagOverrideBox: CompoundButton get() = requireViewById(R.id.featureFlagOverrideBox)
/**
 * These four boxes take their ids from ViewIds rather than R.id, so the layout must use the same
 * ids those constants hold.
 */
val Activity.rewriteScopedStorageNoticeOverrideBox: CompoundButton get() = requireViewById(ViewIds.ANDROID_CHANGES_SWITCH)
val Activity.legacyScopedStorageNoticeOverrideBox: CompoundButton get() = requireViewById(ViewIds.LEGACY_ANDROID_CHANGES_SWITCH)
val Activity.scopedStorageMigrationCohortOverrideBox: CompoundButton get() = requireViewById(ViewIds.SCOPED_STORAGE_MIGRATION_SWITCH)
val Activity.rewriteMigrationCohortOverrideBox: CompoundButton get() = requireViewById(ViewIds.REWRITE_MIGRATION_SWITCH)
val Activity.enabledExperimentsLayout: LinearLayout get() = requireViewById(R.id.enabledExperimentsLayout)
val Activity.disabledExperimentsLayout: LinearLayout get() = requireViewById(R.id.disabledExperimentsLayout)
/**
 * Searches only the View it is called on and its descendants, not the activity's window.
 */
val View.experimentName: TextView get() = requireViewById(R.id.experimentName)
