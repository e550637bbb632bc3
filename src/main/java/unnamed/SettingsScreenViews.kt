/*
 * Looks up views of the legacy settings, account and break-in photo screens by id, each typed to
 * its widget class and asserted non-null with !!, so a lookup against a layout that lacks the id
 * fails with NullPointerException at the call instead of returning null.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

// The legacy settings screens' views (settings list, account, break-in photo dialog), under the
// names the screens read them by.

fun Activity.findChangedSettingsGroup(): LinearLayout = findViewById(R.id.changed_settings_group)!!
fun Activity.findLoadedSettingsGroup(): LinearLayout = findViewById(R.id.loaded_settings_group)!!
fun Activity.findLoadedSettingsSection(): View = findViewById(R.id.loaded_settings_section)!!
fun Activity.findResetSettingsGroup(): LinearLayout = findViewById(R.id.reset_settings_group)!!
fun Activity.findPremiumBanner(): View = findViewById(R.id.premium_banner)!!
fun Activity.findPremiumTitle(): TextView = findViewById(R.id.premium_title)!!
fun Activity.findPremiumMessage(): TextView = findViewById(R.id.premium_message)!!

/**
 * These properties search the view tree on every read rather than caching, so a view read twice is
 * looked up twice; the activity's content must already be set.
 */
val Activity.emailList: RecyclerView get() = findViewById(R.id.email_list)!!
val Activity.emailField: TextView get() = findViewById(R.id.email_field)!!
val Activity.nameField: TextView get() = findViewById(R.id.name_field)!!
val Activity.moreButton: View get() = findViewById(R.id.more_button)!!
val Activity.statusView: TextView get() = findViewById(R.id.status_view)!!
val Activity.linkView: TextView get() = findViewById(R.id.link_view)!!
val Activity.refreshButton: Button get() = findViewById(R.id.refresh_button)!!
val Activity.addEmailButton: Button get() = findViewById(R.id.add_email_button)!!

/**
 * These search only under the receiver view, such as an inflated dialog or list item, not the
 * activity's window.
 */
fun View.findPhotoView(): ImageView = findViewById(R.id.photo_view)!!
fun View.findDeleteButton(): View = findViewById(R.id.delete_button)!!
fun View.findTimeText(): TextView = findViewById(R.id.time_text)!!
