/*
 * Tab record implementing Document2 as a data class, so equality and copy cover every property.
 */
package com.galtetor.core.rewrite.browser.db

import androidx.annotation.Keep
import unnamed.BrowserTab2
import unnamed.Document2
import unnamed.ItemType

@Keep
data class BrowserTabDocument(
    override val id: String,
    override val modelType: ItemType = BrowserTab2,
    val ownerId: String,
    val title: String,
    val url: String,
    val webViewState: Map<String, Any>? = null,
    val lastAccessTime: Long? = null,
    val createdAt: Long? = null,
) : Document2
