/*
 * View contract for a multi-step input screen: a presenter sets titles and subtitles as
 * LockScreenText, step direction, enabled, visible and cancelable state, and shows or hides
 * progress, error and message displays.
 */
package unnamed

interface InputFlowView : BaseView2 {
    fun close2()
    fun setLogoVisible(isLogoVisible: Boolean)
    fun setEnabledState(isEnabled:Boolean)
    fun setVisible(isVisible: Boolean)
    fun setTitles(title: LockScreenText?, subtitle: LockScreenText?)
    fun setForward(isForward: Boolean)
    fun setCancelable(isCancelable: Boolean)
    fun getCurrentStep(): Int
    fun showStep(title:LockScreenText?, subtitle:LockScreenText?, isForward:Boolean, clearError:Boolean)
    fun setInputEnabled(isInputEnabled: Boolean)
    /**
     * Only inputMethod and isHideTouchesEnabled must be given; animation, direction and both
     * approve-button flags default to false.
     */
    fun showInputMethod(inputMethod: LockType, isHideTouchesEnabled: Boolean, animate: Boolean = false, isForward: Boolean = false, approveButtonVisible: Boolean = false, approveButtonEnabled: Boolean = false)
    fun setToolbarVisible(isVisible: Boolean)
    fun showActionTitle(title: LockScreenText, onAction: () -> Unit)
    fun setRetryAction(onRetry: () -> Unit)
    fun showProgress()
    fun hideProgress()
    fun showError()
    fun hideError()
    fun showMessage(message: LockScreenText?, onAnimationEnd: () -> Unit)
    fun hideAll()
}
