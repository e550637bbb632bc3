/*
 * Singleton labeled value whose label is "PasswordSet".
 */
package unnamed

object PasswordSetScreen : LabeledValue("PasswordSet")
