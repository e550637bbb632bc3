/*
 * Gathers integer file counts: a total, local-only, backups split into real, decoy and trash, plus
 * backup-eligible and in-trash counts.
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import unnamed.Document2
import unnamed.FileStorageLocation
import unnamed.ItemType

/**
 * The id defaults to empty, and every count must be passed in because none of them has a default.
 */
@Keep
data class QuotaWatcherStatDocument(
        override val id: String = "",
        override val modelType: ItemType = FileStorageLocation,

        val total: Int,
        val localOnly: Int,

        val realBackedUp: Int,
        val decoyBackedUp: Int,
        val trashBackedUp: Int,

        val canBeBackedUp: Int,
        val inTrash: Int
) : Document2
