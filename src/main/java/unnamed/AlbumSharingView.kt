/*
 * View contract on top of BaseView3 that adds showing progress and closing.
 */
package unnamed

interface AlbumSharingView : BaseView3 {
    fun showProgress()

    fun close()
}
