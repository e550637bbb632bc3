/*
 * Declares the calls an album menu screen exposes to whoever drives it.
 */
package unnamed

interface AlbumMenuView : BaseView2 {

    fun showSteps(steps: Int)
    fun showItems(items: List<NavStackItem>)
    fun close()
}
