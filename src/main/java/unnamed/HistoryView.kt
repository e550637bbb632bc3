/*
 * Display contract for a list of PvBrowserHistoryItem, plus closing the screen.
 */
package unnamed

interface HistoryView: BaseView3 {

    fun showHistory(history: List<PvBrowserHistoryItem>)

    fun close()
}
