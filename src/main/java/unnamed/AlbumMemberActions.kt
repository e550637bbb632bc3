/*
 * Callback contract for dismissing, or for acting on a tapped album member given the current user
 * and the album owner.
 */
package unnamed

import android.view.View

interface AlbumMemberActions {

    fun onCancel()

    fun onMemberActionClicked(buttonView: View, member: AlbumMember, userId: String, albumOwnerId: String)
}
