/*
 * Callbacks for a view that can be dismissed with an optional result code and deleted id, and that
 * is told about break-in attempts.
 */
package unnamed

interface DismissableCallbacks : BaseView2 {
	fun dismiss(resultCode: Int? = null, deleteId: String? = null)

	fun onBreakinAttempt(breakinAttempt: BreakinAttempt)
}
