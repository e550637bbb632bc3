/*
 * Data class holding three order counts, for albums, unshared files and shared files, with
 * multiModelType defaulting to OrderTypeCustom; @Keep stops code shrinking from removing or
 * renaming it.
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import unnamed.ItemType
import unnamed.MultiModelSource
import unnamed.OrderTypeCustom
import unnamed.TypeWithArguments

@Keep
data class CustomOrderStatDocument(override val id: String = "",
                                   override val multiModelType: TypeWithArguments = OrderTypeCustom,
                                   val albumOrderCount: Int,
                                   val unsharedFileOrderCount: Int,
                                   val sharedFileOrderCount: Int) : MultiModelSource {
    /**
     * The getter only returns the value inherited from MultiModelSource, so no model type is
     * stored as a constructor field.
     */
    override val modelType: ItemType
        get() = super.modelType
}
