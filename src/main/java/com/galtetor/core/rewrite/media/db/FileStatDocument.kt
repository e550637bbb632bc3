/*
 * Data class pairing a count with a type string as a Document2, with an empty default id and
 * FileStorageLocation as default modelType.
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import unnamed.Document2
import unnamed.FileStorageLocation
import unnamed.ItemType

@Keep
data class FileStatDocument(override val id: String = "",
                            override val modelType: ItemType = FileStorageLocation,
                            val count: Int,
                            val type: String) : Document2
