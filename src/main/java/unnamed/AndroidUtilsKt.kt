/*
 * Small Android helpers that copy non-null intent extras into a map, read a Bundle int as null
 * when its key is absent, and hide the soft keyboard for the focused view.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle

fun Intent.extrasToMap(): Map<String, Any> {
  val map = mutableMapOf<String, Any>()
  extras?.keySet()?.forEach { key ->
    val value: Any? = extras?.get(key)
    if (value != null) {
      map[key] = value
    }
  }
  return map
}

fun Bundle.getIntOrNull(key: String): Int? {
  return if (containsKey(key)) getInt(key) else null
}

fun Activity.hideKeyboard() {
  currentFocus?.apply {
    windowToken?.let {
      this@hideKeyboard.getInputMethodManager().hideSoftInputFromWindow(it, 0)
    }
  }
}
