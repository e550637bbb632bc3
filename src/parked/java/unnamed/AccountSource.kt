/*
 * Extends DeclarationDescriptor2 and AccountSourceBase with getters for scope, navigator, settings
 * and an optional pending action.
 */
package unnamed

interface AccountSource : DeclarationDescriptor2, AccountSourceBase {
  fun getScope(): ResourceStrings
  fun getNavigator(): SettingsStore2
  fun getPendingAction(): Labeled?
  fun getSettings(): ExpectClassifier
}
