/*
 * Sealed toggle state holding a mutable enabled flag, false at first.
 */
package unnamed

sealed class ToggleState {

  var enabled: Boolean = false

  class Stub : ToggleState() {
    fun value(): StateValue = throw NullPointerException()
  }
}
