/*
 * Data class recording an owner's ordered list of strings in fileIndex for one album; isDeleted is
 * its only mutable property, so it can change without copy().
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import unnamed.Document2
import unnamed.FileOrder
import unnamed.ItemType

@Keep
data class FileOrderDocument(var isDeleted: Boolean = false,
                             override val modelType: ItemType = FileOrder,
                             override val id: String,
                             val ownerId: String,
                             val albumId: String,
                             val fileIndex: List<String> = listOf(),
                             val isShared: Boolean = false) : Document2 {
    /**
     * The empty companion object gives extension functions a FileOrderDocument.name target.
     */
    companion object
}
