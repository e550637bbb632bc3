/*
 * View contract for showing, copying and sharing an invite code and the number of units remaining.
 */
package unnamed

interface ShareInviteView2 : BaseView3 {
    fun onInviteShared()
    fun showInviteCode(code: String, inviteMessage: String)
    fun showMessage(message: String)
    fun shareInvite(message: String, shareOption: PvShareOption)
    fun copyInviteCode(code: String)
    fun showUnitsRemaining(unitsRemaining: Int, unit: String)
}
