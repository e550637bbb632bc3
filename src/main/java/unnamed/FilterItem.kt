/*
 * Contract for a filter option: a key, icon and label resources, a reductive flag and a
 * per-element match test.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

interface FilterItem<E> {
    val key: String
    @get:DrawableRes
    val iconDrawableRes: Int
    @get:StringRes
    val labelStringRes: Int
    val reductive: Boolean

    fun matches(element: E): Boolean
}
