package unnamed

/**
 * The onboarding calculator step (PvSetCalculatorActivity): the calculator demo grows to full
 * screen, opening it reveals the lock screen, and the demo then shrinks back with or without
 * success.
 */
interface SignupCalculatorView : BaseView2 {
    fun animateEntrance()
    fun showLockscreen()
    fun animateOut(isSuccess: Boolean)
    fun animateOutCancelled()
}
