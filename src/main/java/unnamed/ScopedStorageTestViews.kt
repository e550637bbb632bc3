/*
 * Looks up the test screen's views one by one, each through Activity.requireViewById, which throws
 * IllegalArgumentException when the id is absent instead of returning null. Every call does a
 * fresh lookup, so these work only after the content view is set and cost a tree search each time.
 */
package unnamed

import android.app.Activity
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView

// The views of the scoped storage migration test screen (layout e).

fun Activity.getToggleSwitchboardButton(): Button = requireViewById(R.id.toggleSwitchboardButton)
/**
 * The return type only fixes the cast, so a view of another type with the same id fails with
 * ClassCastException at the call site.
 */
fun Activity.getTestScheduleButton(): Button = requireViewById(R.id.testScheduleButton)
fun Activity.getCancelWorkerButton(): Button = requireViewById(R.id.cancelWorkerButton)
fun Activity.getExtraOptionsText(): TextView = requireViewById(R.id.extraOptionsText)
fun Activity.getTestResetStateButton(): Button = requireViewById(R.id.testResetStateButton)
fun Activity.getTestResetConsentButton(): Button = requireViewById(R.id.testResetConsentButton)
fun Activity.getTestShowConstraintsButton(): Button = requireViewById(R.id.testShowConstraintsButton)
/**
 * Typed as CompoundButton so callers can read and set its checked state; the layout's view must be
 * one.
 */
fun Activity.getTestRequireIdleToggleButton(): CompoundButton = requireViewById(R.id.testRequireIdleToggleButton)
fun Activity.getCancelRunningWorkerButton(): Button = requireViewById(R.id.cancelRunningWorkerButton)
fun Activity.getTestCheckIdleButton(): Button = requireViewById(R.id.testCheckIdleButton)
fun Activity.getTestCheckConstraintsButton(): Button = requireViewById(R.id.testCheckConstraintsButton)
fun Activity.getTestValidateDataButton(): Button = requireViewById(R.id.testValidateDataButton)
fun Activity.getTestFileTransferButton(): Button = requireViewById(R.id.testFileTransferButton)
fun Activity.getTestUploadLogButton(): Button = requireViewById(R.id.testUploadLogButton)
fun Activity.getTestClearLogButton(): Button = requireViewById(R.id.testClearLogButton)
fun Activity.getSwitchboardOverrideText(): TextView = requireViewById(R.id.switchboardOverrideText)
fun Activity.getInternalStorageText(): TextView = requireViewById(R.id.internalStorageText)
fun Activity.getWorkerStatusText(): TextView = requireViewById(R.id.workerStatusText)
fun Activity.getTestStatusText(): TextView = requireViewById(R.id.testStatusText)
