/*
 * An immutable BaseModel record of one item's space-saver state, whose modelType defaults to
 * SpaceSaverMeta.
 */
package com.galtetor.core.rewrite.spacesaver.db

import androidx.annotation.Keep
import unnamed.BaseModel
import unnamed.ModelType
import unnamed.SpaceSaverMeta

@Keep
data class SpaceSaverMetaDocument(
  override val id: String,
  override val modelType: ModelType = SpaceSaverMeta,
  val isSpaceSaved: Boolean,
  val lastAccessTime: Long,
  val fileSize: Long? = null,
  val albumId: String? = null,
  val isInTrash: Boolean
) : BaseModel
