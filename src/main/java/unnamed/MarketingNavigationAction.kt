package unnamed

import io.reactivex.functions.Action

class MarketingNavigationAction(private val navigator: ScreenNavigator) :
    Action {
  override fun run() {
    // Clearing the back stack keeps back from returning to the screens left behind.
    navigator.navigateTo(LockStyleSettingsScreen("marketing"), clearBackStack = true)
  }
}
