/*
 * Holds one album as a data-class record for DocumentStore, implementing Document2 and
 * LegacyMigratable. Defaults supply a random id, the AlbumRoute model type, the default import
 * sort order as a string, and a creation time in seconds taken from the current milliseconds.
 * ownerId, isLegacyMigrated and type have no defaults and must be given.
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import java.util.concurrent.TimeUnit
import unnamed.AlbumRoute
import unnamed.Document2
import unnamed.DocumentStore
import unnamed.ImportSortOrder
import unnamed.ItemType
import unnamed.LegacyMigratable
import unnamed.sortModeToString

@Keep
data class AlbumDocument(
    override val id: String = DocumentStore.randomId(),
    override val modelType: ItemType = AlbumRoute,
    var isDeleted: Boolean = false,
    val ownerId: String,
    override val isLegacyMigrated: Boolean,
    var name: String = "",
    var type: String,
    val specialType: String? = null,
    var sharedWith: List<String> = emptyList(),
    var password: String? = null,
    var fileSortMode: String = ImportSortOrder.defaultOrder().sortModeToString(),
    var backupState: String = "",
    val createdAt: Double = DocumentStore.millisToSeconds(DocumentStore.currentTimeIn(TimeUnit.MILLISECONDS)),
    var cover: Pair<String, String>? = null,
    var isAvailableOffline: Boolean? = false,
    val legacyCreatedTime: Long? = null,
    var isShared: Boolean = false,
    var collaborationMode: String? = null,
    var chatMode: String? = null
) : Document2, LegacyMigratable
