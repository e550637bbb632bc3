package unnamed

import io.reactivex.functions.Action

class MarketingNavigationAction(private val navigator: ScreenNavigator) :
    Action {
  override fun run() {
    // Opens the lock style settings over the current screen.
    navigator.navigateTo(LockStyleSettingsScreen("marketing"))
  }
}
