/*
 * Holds an app's id, name, priority and icon as one value.
 */
package unnamed

import android.graphics.drawable.Drawable

data class PvAppInfo(val id: String, val name: String, val priority: Int, val icon: Drawable)
