package unnamed

import android.app.Activity
import android.widget.Button

/** The update button of the forced-upgrade screen (force_upgrade.xml). */
fun Activity.findCachedButton(): Button = findViewById(ViewIds.update)

/** The contact-support button of the missing-data screen (missing_data.xml). */
fun Activity.findContactSupportButton(): Button = findViewById(ViewIds.contact_support)
