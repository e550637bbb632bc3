/*
 * View contract to toggle showing, list FAQ entries and set status.
 */
package unnamed

interface BreakinView : BaseView {
    fun setShouldShow(shouldShow: Boolean)
    fun showEntries(entries: List<FaqEntry>)
    fun setStatus(status: Boolean)
}
