package unnamed

/** The album password dialogs (AlbumRenameDialog, AlbumNameDialog) under the names they use: ManagedResource. */
typealias AlbumPasswordView = ManagedResource

typealias AlbumPasswordDialog = ManagedResource

/** The marketing feature dialog as LockStylesPresenter drives it (MarketingFeatureDialog). */
interface LockStylesView : BaseView2 {
    fun close()
}
