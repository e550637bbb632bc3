/*
 * View contract for the settings screen: feature toggles, premium status and an upgrade prompt.
 */
package unnamed

interface SettingsContract : BaseView {
  fun setSyncActive(isActive: Boolean)
  fun setSearchActive(isActive: Boolean)
  fun setNotificationsEnabled(isEnabled: Boolean)
  fun setLockEnabled(isEnabled: Boolean)
  fun setCloudActive(isActive: Boolean)

  fun setPremium(isPremium: Boolean)

  fun showUpgradePrompt()
}
