/*
 * A summary record with a total count and an unread flag, whose modelType defaults to BreakIn.
 */
package com.galtetor.core.rewrite.breakin.db

import androidx.annotation.Keep
import unnamed.BreakIn
import unnamed.Document2
import unnamed.ItemType

@Keep
data class BreakinStatDocument(
    override val id: String = "",
    override val modelType: ItemType = BreakIn,
    val totalCount: Int,
    val hasUnread: Boolean
) : Document2
