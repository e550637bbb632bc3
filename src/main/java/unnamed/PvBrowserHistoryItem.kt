/*
 * Pairs a browser history entry with its favicon file, which may be absent.
 */
package unnamed

import java.io.File

data class PvBrowserHistoryItem(
	val history: BrowserHistory,
	val faviconFile: File?)
