/*
 * View methods to set, check pending, and add BreakinAttempt entries.
 */
package unnamed

interface BreakinAttemptsView : SettingsView, MvpView {
    fun setAttempts(attempts: List<BreakinAttempt>)

    fun hasPendingAttempt(): Boolean

    fun addAttempt(attempt: BreakinAttempt)
}
