package unnamed

import android.app.Activity
import android.widget.TextView
import kotlin.properties.ReadOnlyProperty

/** An intent extra of the activity, read when the property is first used. */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T> extra(key: String): ReadOnlyProperty<Activity, T> = ReadOnlyProperty { activity, _ -> activity.intent.extras?.get(key) as T }

/** An intent extra the activity cannot work without. */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T> Activity.requireExtra(key: String): T = checkNotNull(intent.extras?.get(key)) { "Missing extra $key" } as T

/** The text shown in the view. */
fun TextView.textOf(): String = text.toString()
