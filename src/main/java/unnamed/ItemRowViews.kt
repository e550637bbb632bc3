package unnamed

import android.view.View
import android.widget.RadioButton
import android.widget.TextView

// The views of the one-line list rows (item_radio_action, item_name).

fun View.findCachedRadioButton(): RadioButton = findViewById(R.id.radio_button)

fun View.findCachedTextView(): TextView = findViewById(R.id.name)
