/*
 * Bookmark record implementing Document2 as a data class, so equality and copy cover every
 * property.
 */
package com.galtetor.core.rewrite.browser.db

import androidx.annotation.Keep
import unnamed.BrowserBookmark
import unnamed.Document2
import unnamed.ItemType

@Keep
data class BrowserBookmarkDocument(
    override val id: String,
    override val modelType: ItemType = BrowserBookmark,

    val ownerId: String,
    val title: String,
    val customName: String?,
    val url: String,
    val createdAt: Long
) : Document2
