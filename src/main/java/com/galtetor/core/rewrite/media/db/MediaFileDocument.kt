/*
 * Holds one stored media file record as a data class implementing BaseModel and LegacyMigratable,
 * covering its owner, album, trash, favorite and sharing state and a list of MediaDocument
 * entries.
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import unnamed.BaseModel
import unnamed.DocumentStore
import unnamed.ExifOrientation
import unnamed.FileStorageLocation
import unnamed.LegacyMigratable
import unnamed.ModelType
import unnamed.orientationName

@Keep
data class MediaFileDocument(
    override val id: String = DocumentStore.randomId(),
    override val modelType: ModelType = FileStorageLocation,
    var isDeleted: Boolean = false,
    val ownerId: String,

    override val isLegacyMigrated: Boolean,
    var albumId: String = "",
    val type: String,
    val originalOrientation: String = ExifOrientation.UNKNOWN.orientationName(),
    val importedAt: Double = System.currentTimeMillis() / 1000.0,
    val createdAtOnDevice: Double = System.currentTimeMillis() / 1000.0,
    var backupState: String = "",
    val originalFilename: String = "",

    val gpsLatitude: Double? = null,
    val gpsLongitude: Double? = null,

    val mediaList: List<MediaDocument> = emptyList(),

    val createdAt: Double = System.currentTimeMillis() / 1000.0,
    /** Whether the file is currently in the trash bin. */
    var isInTrash: Boolean = false,

    /** Timestamp for when this file was moved into the trash. */
    var movedToTrashAt: Long? = null,

    val vaultType: String,
    val identifierOnDevice: String?,
    var rotation: Int? = null,
    var isFavorite: Boolean = false,
    var isShared: Boolean = false,

    var provider: String?
) : BaseModel, LegacyMigratable
