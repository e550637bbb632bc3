/*
 * Contract a screen implements so album logic can drive it: closing, prompting for a rename whose
 * callback receives the approved name, toggling sharing, chat, collaboration and notifications,
 * and showing members, quota, errors and loading state.
 */
package unnamed

import com.galtetor.core.rewrite.media.UnknownAlbumStateException

interface AlbumView2 : BaseView2 {
    fun close()
    fun promptRename(currentName: String, onApprove: (String) -> Unit)
    fun dismissDialog()
    fun setSharingEnabled(isEnabled: Boolean)
    fun setBannerVisible(isVisible: Boolean, url: String?)
    fun setChatModeEnabled(isChatModeEnabled: Boolean)
    fun setCollaborationEnabled(isCollaborationEnabled: Boolean)
    fun setNotificationsEnabled(isEnabled: Boolean)
    fun showCollaborators(albumOwnerId: String, userOwnerId: String, members: List<AlbumMember>)
    fun showAlbumStateError(error: UnknownAlbumStateException)
    fun showOverQuota(isOverQuota: Boolean)
    fun showMemberCount(count: Int)
    fun openUrl(url: String)
    fun showError()
    fun showLoading()
    fun hideLoading()
}
