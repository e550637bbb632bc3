/*
 * Carries a file count for one vault type, with the FileStorageLocation model type.
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import unnamed.Document2
import unnamed.FileStorageLocation
import unnamed.ItemType

/**
 * The id defaults to empty, unlike the documents here that call DocumentStore.randomId().
 */
@Keep
data class OrphanedFileStatDocument(
        override val id: String = "",
        override val modelType: ItemType = FileStorageLocation,

        val fileCount: Int,
        val vaultType: String
) : Document2
