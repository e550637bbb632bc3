/*
 * Holds backed-up, unknown and backblaze item counts as a Document2 record whose model type
 * defaults to FileStorageLocation.
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import unnamed.Document2
import unnamed.FileStorageLocation
import unnamed.ItemType

@Keep
data class StorageProviderStatDocument(
    override val id: String = "",
    override val modelType: ItemType = FileStorageLocation,
    val backedUpCount: Int,
    val unknownCount: Int,
    val backblazeCount: Int
) : Document2
