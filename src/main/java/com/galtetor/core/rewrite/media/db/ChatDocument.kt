/*
 * Chat message record tied to an owner and album, with optional sync, edit and target fields left
 * null when absent.
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import unnamed.ChatTab
import unnamed.Document2
import unnamed.ItemType

/**
 * Only isDeleted and isShared are var, so they can change after construction.
 */
@Keep
data class ChatDocument(
    override val id: String,
    override val modelType: ItemType = ChatTab,
    var isDeleted: Boolean = false,
    val ownerId: String,
    val type: String,
    val albumId: String,
    var isShared: Boolean = false,
    val message: String,
    val createdAt: Double,
    val syncedAt: Double? = null,
    val editedAt: Double? = null,
    val targetId: String? = null,
    val targetType: String? = null
) : Document2
