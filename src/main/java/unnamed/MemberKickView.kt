/*
 * View contract for removing a member: button visibility, progress state, result or error, and
 * closing.
 */
package unnamed

interface MemberKickView : BaseView3 {
    fun setButtonVisible(isVisible: Boolean)
    fun setKickingInProgress(isInProgress: Boolean)
    fun showKickResult(isKickingOut: Boolean, memberName: String)
    fun showKickError()
    fun close()
}
