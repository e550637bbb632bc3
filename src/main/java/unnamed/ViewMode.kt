/*
 * Lists display modes, each with a stored key and icon, and looks them up or cycles through them.
 */
package unnamed

import androidx.annotation.DrawableRes

enum class ViewMode(val key: Int, @DrawableRes val icon: Int) {
    GRID(0, DrawableIds.view_mode_grid),
    LIST(1, DrawableIds.view_mode_list),
    TILES(2, DrawableIds.view_mode_tiles);

    companion object {
        fun fromKey(key: Int): ViewMode? {
            values().forEach {
                if (it.key == key) return it
            }
            return null
        }

        /**
         * Wraps around by ordinal, e.g. TILES (2) goes to GRID (0).
         */
        fun next(current: ViewMode) = values()[(current.ordinal + 1) % values().size]
    }
}

/** The album display types under the name the gallery screens use. */
typealias DisplayType = ViewMode
