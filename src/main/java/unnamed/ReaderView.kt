package unnamed

/** The Android changes pages as SyncPresenter drives them (PvAndroidChangesActivity). */
interface ReaderView : BaseView {
    fun showPage(page: Int)
    /** Moves on to the next page. */
    fun showEmpty()
    /** The last page is reached: the page timer goes away. */
    fun showLoading()
    fun setPageDisplayTime(pageDisplayTime: Long)
    fun setSwipeEnabled(enabled: Boolean)
    fun close()
}
