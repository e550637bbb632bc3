/*
 * Screen contract a presenter drives to list and select lock styles for a lock type, toggle
 * auto-lock and progress, and show or hide itself.
 */
package unnamed

interface KeyboardLockView: BaseView2 {
    fun setLockStyle(inputMethod: LockType, lockStyle: LockStyle)
    fun setAutoLockEnabled(isEnabled: Boolean)
    fun selectLockStyle(id: String)
    fun showLockStyles(inputMethod: LockType, lockStyles: List<LockStyle>, selectedId: String?)
    fun hide()
    fun show()
    fun setProgressVisible(isVisible: Boolean)
}
