/*
 * Contract for a browser state view: loading and error display, SignupStatus rendering, several
 * boolean setting toggles, messages, constraints text and sync completion.
 */
package unnamed

interface BrowserStateView : MvpView {
  fun showLoading()
  fun hideLoading()
  fun showError(message: String)
  fun renderState(state: SignupStatus)

  fun setIdleCheckRequired(isIdleCheckRequired: Boolean)
  fun setUsingInternalStorage(isUsingInternalStorage: Boolean)

  fun showMessage(message: String)

  fun showConstraints(constraints: String)

  fun setSwitchboardOverridden(isSwitchboardOverriden: Boolean)

  fun onSyncComplete()
}
