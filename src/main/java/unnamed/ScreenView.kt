/*
 * Callbacks a screen implements to switch among loading, empty, content, error and done states.
 */
package unnamed

interface ScreenView : BaseView {
    fun setLoading(loading: Boolean)
    fun showEmpty()
    fun showContent()
    fun showError()
    fun hideContent()
    fun showDone()
    fun goBack()
}
