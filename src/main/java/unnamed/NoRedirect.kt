/*
 * A LabeledValue singleton built with the name NoRedirect.
 */
package unnamed

object NoRedirect : LabeledValue("NoRedirect")
