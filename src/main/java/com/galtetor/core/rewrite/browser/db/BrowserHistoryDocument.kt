/*
 * History record implementing Document2 as a data class with read-only properties.
 */
package com.galtetor.core.rewrite.browser.db

import androidx.annotation.Keep
import unnamed.BrowserHistoryTab
import unnamed.Document2
import unnamed.ItemType

@Keep
data class BrowserHistoryDocument(
    override val id: String,
    override val modelType: ItemType = BrowserHistoryTab,
    val ownerId: String,
    val title: String,
    val url: String,
    val timestamp: Long,
    val visitCount: Int = 1
) : Document2
