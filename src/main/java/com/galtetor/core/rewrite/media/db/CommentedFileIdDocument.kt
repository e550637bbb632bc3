/*
 * Holds a single file id, typed by default with ChatTab like ChatDocument.
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import unnamed.ChatTab
import unnamed.Document2
import unnamed.ItemType

/**
 * Keep protects the class from shrinking, like the other records.
 */
@Keep
data class CommentedFileIdDocument(
    override val id: String = "",
    override val modelType: ItemType = ChatTab,
    val fileId: String
) : Document2
