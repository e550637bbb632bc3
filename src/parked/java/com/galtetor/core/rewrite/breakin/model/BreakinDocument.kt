/*
 * Immutable record of a break-in attempt, holding capture time, read state, lock type, an optional
 * attempted PIN and photo URI, with modelType defaulting to BreakInDocument.
 */
package com.galtetor.core.rewrite.breakin.model

import androidx.annotation.Keep
import unnamed.DefaultModelTypes
import unnamed.Identifiable
import unnamed.ModelType

@Keep
data class BreakinDocument(
    override val id: String,
    override val modelType: ModelType = DefaultModelTypes.BreakInDocument,
    val timeCaptured: Long,
    val isRead: Boolean,
    val isPinLockType: Boolean,
    val attemptedPin: String?,
    val photoFileUri: String?
) : Identifiable
