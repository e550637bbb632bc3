/*
 * View contract for progress, loading, content display and closing.
 */
package unnamed

interface ProgressView: BaseView2 {

    fun showProgress()

    fun dismissWithCallback(action: () -> Unit)

    fun close()

    fun setLoading(show: Boolean)

    fun showContent()
}
