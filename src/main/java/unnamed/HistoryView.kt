package unnamed

/** View contract for the browser history screen: shows the given entries and closes. */
interface HistoryView : BaseView2 {
    fun showHistory(history: List<PvBrowserHistoryItem>)
    fun close()
}
