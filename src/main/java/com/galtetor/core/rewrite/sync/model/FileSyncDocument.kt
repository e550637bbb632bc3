/*
 * An immutable BaseModel record of a file sync task, whose modelType defaults to FileSyncTask and
 * which holds the sync and vault kinds as strings.
 */
package com.galtetor.core.rewrite.sync.model

import androidx.annotation.Keep
import unnamed.BaseModel
import unnamed.FileSyncTask
import unnamed.ModelType

/**
 * state defaults to an empty string, and mediaList defaults to an empty list.
 */
@Keep
data class FileSyncDocument(
  override val id: String,
  override val modelType: ModelType = FileSyncTask,
  val syncType: String,
  val vaultType: String,
  val state: String = "",
  val mediaList: List<MediaSyncDocument> = listOf()
) : BaseModel
