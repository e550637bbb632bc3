/*
 * Records total, private, shared and trash file counts for one vault type as a Document2,
 * defaulting to the FileStorageLocation model type.
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import unnamed.Document2
import unnamed.FileStorageLocation
import unnamed.ItemType

/**
 * Data-class equality compares all seven properties, so two instances differ if any count changes.
 */
@Keep
data class VaultFileStatDocument(
    override val id: String = "",
    override val modelType: ItemType = FileStorageLocation,
    val totalFileCount: Int,
    val privateFileCount: Int,
    val sharedFileCount: Int,
    val trashCount: Int,
    val vaultType: String,
) : Document2
