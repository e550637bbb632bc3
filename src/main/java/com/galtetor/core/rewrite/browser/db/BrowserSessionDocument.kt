/*
 * Session record implementing Document2 as a data class with read-only properties.
 */
package com.galtetor.core.rewrite.browser.db

import androidx.annotation.Keep
import unnamed.BrowserSessionType
import unnamed.Document2
import unnamed.ItemType

@Keep
data class BrowserSessionDocument(
    override val id: String,
    override val modelType: ItemType = BrowserSessionType,
    val ownerId: String,
    val currentTabId: String? = null,
    val searchEngine: String = "google"
) : Document2
