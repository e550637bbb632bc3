/*
 * Converts a stored browser tab document into a BrowserTab, copying each field and carrying
 * webViewState over as webViewStateData.
 */
package unnamed

import com.galtetor.core.rewrite.browser.db.BrowserTabDocument

public fun BrowserTabDocument.toBrowserTab(): BrowserTab  = BrowserTab (
    id = this.id,
    title = this.title,
    url = this.url,
    webViewStateData = this.webViewState,
    lastAccessTime = this.lastAccessTime,
    createdAt = this.createdAt
)
