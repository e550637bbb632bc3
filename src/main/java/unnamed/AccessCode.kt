/*
 * Data class that pairs an optional email with the label "AccessCode", which it passes to
 * LabeledValue.
 */
package unnamed

data class AccessCode(val email: String?) : LabeledValue("AccessCode")
