/*
 * Holds one stored browser download record: the owner, the URLs, the file name and type, the byte
 * progress, a status string, an album, and an optional linked media file and completion time.
 */
package com.galtetor.core.rewrite.browser.db

import androidx.annotation.Keep

import unnamed.ModelDocument
import unnamed.ModelType
import unnamed.ModelTypes

/**
 * Every field is fixed at construction, and the model type defaults to the browser download type.
 */
@Keep
data class BrowserDownloadDocument(
    override val id: String,
    override val modelType: ModelType = ModelTypes.BROWSER_DOWNLOAD,
    val ownerId: String,
    val url: String,
    val sourceUrl: String?,
    val fileName: String,
    val mimeType: String?,
    val totalBytes: Long,
    val downloadedBytes: Long,
    val status: String,
    val mediaFileId: String?,
    val albumId: String,
    val createdAt: Long,
    val updatedAt: Long,
    val completedAt: Long?
) : ModelDocument
