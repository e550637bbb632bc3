/*
 * A BaseModel entry held in FileSyncDocument.mediaList, whose modelType defaults to MediaSyncFlag
 * and transferId to an empty string.
 */
package com.galtetor.core.rewrite.sync.model

import androidx.annotation.Keep
import unnamed.BaseModel
import unnamed.MediaSyncFlag
import unnamed.ModelType

@Keep
data class MediaSyncDocument(
  override val id: String,
  override val modelType: ModelType = MediaSyncFlag,
  val transferId: String = ""
) : BaseModel
