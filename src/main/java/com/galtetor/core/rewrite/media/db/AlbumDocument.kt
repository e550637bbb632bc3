package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import java.util.concurrent.TimeUnit
import unnamed.AlbumRoute
import unnamed.Document2
import unnamed.DocumentUtils
import unnamed.ImportSortOrder
import unnamed.ItemType
import unnamed.LegacyMigratable
import unnamed.sortModeToString

@Keep
data class AlbumDocument(
    override val id: String = DocumentUtils.randomId(),
    override val modelType: ItemType = AlbumRoute,
    override var isDeleted: Boolean = false,
    override val ownerId: String,
    override val isLegacyMigrated: Boolean,
    var name: String = "",
    var type: String,
    val specialType: String? = null,
    var sharedWith: List<String> = emptyList(),
    var password: String? = null,
    var fileSortMode: String = sortModeToString(ImportSortOrder.defaultOrder()),
    var backupState: String = "",
    val createdAt: Double = DocumentUtils.millisToSeconds(DocumentUtils.currentTimeIn(TimeUnit.MILLISECONDS)),
    var cover: Pair<String, String>? = null,
    var isAvailableOffline: Boolean? = false,
    val legacyCreatedTime: Long? = null,
    var isShared: Boolean = false,
    var collaborationMode: String? = null,
    var chatMode: String? = null
) : Document2, LegacyMigratable
