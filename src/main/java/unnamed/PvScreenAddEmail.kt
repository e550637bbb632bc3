/*
 * Declares the add-email screen as a singleton with no fields.
 */
package unnamed

data object PvScreenAddEmail : BaseViewModel()
