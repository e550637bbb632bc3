/*
 * Stores one queued import or export task as a Document2 record. It holds an Int type code, an
 * optional uri or file path, album, vault and media file ids, the batch it belongs to, a deletion
 * flag and a size. modelType defaults to ImportExportTask.
 */
package com.galtetor.core.rewrite.importexport.db

import androidx.annotation.Keep
import unnamed.Document2
import unnamed.ImportExportTask
import unnamed.ItemType

@Keep
data class ImportExportTaskDocument(
    override val id: String,
    override val modelType: ItemType = ImportExportTask,
    val type: Int,
    val uri: String? = null,
    val filePath: String? = null,
    val albumId: String? = null,
    val vaultType: String? = null,
    val batchId: String,
    val deleteOnCompletion: Boolean? = null,
    val mediaFileId: String? = null,
    val size: Long = 0
) : Document2
