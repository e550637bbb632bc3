/*
 * A stored record of one break-in capture, where Keep preserves its members through shrinking and
 * modelType defaults to BreakIn. The attempted PIN and the photo URI may be null.
 */
package com.galtetor.core.rewrite.breakin.db

import androidx.annotation.Keep
import unnamed.BreakIn
import unnamed.Document2
import unnamed.ItemType

@Keep
data class BreakinDocument(
    override val id: String,
    override val modelType: ItemType = BreakIn,
    val timeCaptured: Long,
    val isRead: Boolean,
    val isPinLockType: Boolean,
    val attemptedPin: String?,
    val photoFileUri: String?
) : Document2
