package unnamed

/** The paged "Android changes" screen, as its presenter drives it. */
interface AndroidChangesView : BaseView {
    fun showPage(page: Int)
    fun animateToNextPage()
    /** Runs the page's progress bar for [progress] milliseconds from now. */
    fun updateProgress(progress: Long)
    fun hideProgress()
    fun setContinueEnabled(enabled: Boolean)
    fun openWebPage(url: String)
    fun close()
}
