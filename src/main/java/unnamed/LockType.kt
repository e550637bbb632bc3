/*
 * Two lock kinds, each with a numeric id, an incomplete-input flag and a name resource; fromId
 * returns null for unknown ids.
 */
package unnamed

import androidx.annotation.StringRes

enum class LockType(@StringRes val id: Int, val isIncompleteInputAllowed: Boolean, val nameRes: Int) {
  PIN(0, true, ResourceIds.lock_type_pin),
  PATTERN(1, false, ResourceIds.lock_type_pattern);

  companion object {
    fun fromId(id: Int): LockType? = when (id) {
      PIN.id -> PIN
      PATTERN.id -> PATTERN
      else -> null
    }
  }
}
