package unnamed

/**
 * Screen operations. setVaultName accepts null, and the others take non-null values.
 */
interface AlbumSharingView2 : BaseView {
    fun showMessage(text: String)
    fun setButtonEnabled(enabled: Boolean)
    fun showProgress()
    fun dismiss()
    fun onReady()
    fun setVaultName(vaultName: String?)
    fun showCode(code: String)
    fun showEmptyState()
    fun requestPermission(permission: String)
    fun finish()
    fun lifecycleEvents(): com.trello.rxlifecycle3.LifecycleProvider<com.trello.rxlifecycle3.android.ActivityEvent>
}
