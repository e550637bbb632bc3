/*
 * Describes the stored header record of one media file, with a fresh random id and the
 * FileStorageLocation model type.
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import unnamed.Document2
import unnamed.DocumentStore
import unnamed.FileStorageLocation
import unnamed.ItemType

/**
 * importedAt turns the creation time from milliseconds into seconds, so 1500 ms gives 1.5.
 * vaultType has no default, so each caller must supply it.
 */
@Keep
data class MediaFileHeaderDocument(
        override val id: String = DocumentStore.randomId(),
        override val modelType: ItemType = FileStorageLocation,

        var backupState: String = "",
        // seconds since the epoch
        val importedAt: Double = System.currentTimeMillis() / 1000.0,
        var isInTrash: Boolean = false,
        val vaultType: String
) : Document2
