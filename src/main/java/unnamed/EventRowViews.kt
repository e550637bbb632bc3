package unnamed

import android.view.View
import android.widget.TextView

// The views of one row of the analytics event log (event_row).

fun getEventTextView(row: View): TextView = row.requireViewById(R.id.event_name)

fun getPropsTextView(row: View): TextView = row.requireViewById(R.id.event_props)
