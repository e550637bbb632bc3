/*
 * Data class pairing a fileId with its commentCount as a Document2, with an empty default id and
 * ChatTab as its default modelType.
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import unnamed.ChatTab
import unnamed.Document2
import unnamed.ItemType

@Keep
data class FileChatStatDocument(override val id: String = "",
                                override val modelType: ItemType = ChatTab,
                                val fileId: String,
                                val commentCount: Int) : Document2
