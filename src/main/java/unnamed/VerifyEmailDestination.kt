/*
 * Declares a singleton LabeledValue whose label is the string "VerifyEmail".
 */
package unnamed

object VerifyEmailDestination : LabeledValue("VerifyEmail")
