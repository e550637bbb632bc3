/*
 * Holds five integer counts as a MultiModelSource typed by default with AuxiliarySharedTypesGroup,
 * unlike the single-type Document2 records.
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import unnamed.AuxiliarySharedTypesGroup
import unnamed.MultiModelSource
import unnamed.TypeWithArguments

/**
 * Keep preserves the class and its property names through code shrinking.
 */
@Keep
data class AuxiliarySharedStatDocument(
    override val id: String = "",
    override val multiModelType: TypeWithArguments = AuxiliarySharedTypesGroup,
    val totalCount: Int,
    val albumOverrideCount: Int,
    val fileOverrideCount: Int,
    val albumMemberCount: Int,
    val albumOwnerFileOrderCount: Int
) : MultiModelSource
