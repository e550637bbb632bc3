/*
 * Declares view callbacks for progress, dialogs, navigation, enabling input, created vault ids,
 * and launching activities built from a Context.
 */
package unnamed

interface BaseVaultView : BaseView {
    fun hideProgress()
    fun navigateBack()
    fun showDialog()
    fun showSuccess()
    fun showLoading()
    fun onVaultCreated(createdVaultId: String)
    fun onCancel()
    fun setEnabled(enabled: Boolean)
    fun finish()
    fun startActivity(intentOf: (android.content.Context) -> android.content.Intent)
}
