/*
 * Builds a BrowserHistory from a stored history document's id, title, url, timestamp and visit
 * count.
 */
package unnamed

import com.galtetor.core.rewrite.browser.db.BrowserHistoryDocument

fun BrowserHistoryDocument.toBrowserHistory(): BrowserHistory {
    return BrowserHistory(id, title, url, timestamp, visitCount)
}
