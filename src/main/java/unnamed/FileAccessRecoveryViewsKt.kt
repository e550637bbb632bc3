/*
 * Looks up the file access recovery screen's views on an activity, each by a fixed id and typed as
 * its caller uses it. findViewById returns null while the activity's content doesn't hold that id.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.getkeepsafe.morpheus.R

/** The file access recovery screen's views (file_access_recovery_activity). */
fun Activity.findRecoveryIcon(): ImageView = findViewById(R.id.recovery_icon)

fun Activity.findTitleText(): TextView = findViewById(R.id.title_text)

fun Activity.findDescriptionText(): TextView = findViewById(R.id.description_text)

fun Activity.findRequiredDetails(): View = findViewById(R.id.required_details)

fun Activity.findRecoveredText(): TextView = findViewById(R.id.recovered_text)

fun Activity.findNotRequiredNote(): View = findViewById(R.id.not_required_note)

/**
 * The three buttons are typed as Button, so their ids must belong to Button views or the cast
 * fails at the call.
 */
fun Activity.findAllFilesButton(): Button = findViewById(R.id.all_files_button)

fun Activity.findBackButton(): Button = findViewById(R.id.back_button)

fun Activity.findDoneButton(): Button = findViewById(R.id.done_button)
