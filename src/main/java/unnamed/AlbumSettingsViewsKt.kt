/*
 * Activity extension properties that return typed views of the album settings layout by R.id. Each
 * read calls findViewById again, so nothing is cached. The ids are searched in the activity's
 * current content view, so the reads find views only once that layout is set.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

// The views of the legacy album settings screen (layout album_settings).

val Activity.settingsRoot: View
    get() = findViewById(R.id.settingsRoot)

val Activity.nameContainer: View
    get() = findViewById(R.id.nameContainer)

val Activity.name: TextView
    get() = findViewById(R.id.name)

val Activity.coverContainer: View
    get() = findViewById(R.id.coverContainer)

val Activity.coverImage: ImageView
    get() = findViewById(R.id.coverImage)

val Activity.coverType: TextView
    get() = findViewById(R.id.coverType)

val Activity.lockContainer: View
    get() = findViewById(R.id.lockContainer)

val Activity.lockStatus: TextView
    get() = findViewById(R.id.lockStatus)

val Activity.spaceSaverSwitchContainer: View
    get() = findViewById(R.id.spaceSaverSwitchContainer)

/**
 * Typed as CompoundButton, so any switch or check box under spaceSaverSwitch fits.
 */
val Activity.spaceSaverSwitch: CompoundButton
    get() = findViewById(R.id.spaceSaverSwitch)

val Activity.spaceSaverProgress: View
    get() = findViewById(R.id.spaceSaverProgress)

val Activity.spaceSaverSavings: TextView
    get() = findViewById(R.id.spaceSaverSavings)
