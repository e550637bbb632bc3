package unnamed

/** The album passwords screen as AlbumListPresenter drives it (PvSettingsAlbumPasswordsActivity). */
interface AlbumListView2 : BaseView {
    fun setProgressVisible(isVisible: Boolean)
    fun showAlbums(albumItems: List<AlbumItem2>)
    /** A null album asks for the code that unlocks every album with a password. */
    fun showAccessCodeDialog(album: Album2?)
    fun dismissAccessCodeDialog()
    fun setAccessCodeEnabled(isEnabled: Boolean)
    fun showAccessCodeError(error: Throwable)
    fun setLoading(isVisible: Boolean)
    fun showPasswordSetMessage()
    fun showPasswordRemovedMessage()
    fun showRemoveConfirm(album: Album2, onContinue: () -> Unit)
    fun showContinueConfirm(onContinue: () -> Unit)
    fun showRetryError(error: Throwable, onRetry: () -> Unit)
    fun setPremiumBannerVisible(isPremium: Boolean)
}
