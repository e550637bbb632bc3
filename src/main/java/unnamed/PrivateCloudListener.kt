/*
 * Adds loading, error and content display callbacks to BaseView2 for a view to implement.
 */
package unnamed

interface PrivateCloudListener : BaseView2 {
    fun showLoading()

    fun showError()

    fun showContent()
}
