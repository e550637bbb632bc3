/*
 * Holds one member's entry in an album as a data class typed by AlbumMemberModelProvider;
 * isLegacyMigrated has no default, so every caller must state it.
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import java.util.concurrent.TimeUnit
import unnamed.AlbumMemberModelProvider
import unnamed.BaseModel
import unnamed.LegacyMigratable
import unnamed.ModelType
import unnamed.DocumentStore

/**
 * When joinedAt is omitted, its default runs anew at each construction: the current millisecond
 * time from DocumentStore, passed through millisToSeconds into a Double.
 */
@Keep
data class AlbumMemberDocument(
    override val id: String,
    override val modelType: ModelType = AlbumMemberModelProvider,
    var isDeleted: Boolean = false,
    val ownerId: String,
    override val isLegacyMigrated: Boolean,
    var albumOwnerId: String,
    var trackingId: String,
    val albumId: String,
    var name: String = "",
    var isShared: Boolean = false,
    val joinedAt: Double = DocumentStore.millisToSeconds(DocumentStore.currentTimeIn(TimeUnit.MILLISECONDS))
) : BaseModel, LegacyMigratable
