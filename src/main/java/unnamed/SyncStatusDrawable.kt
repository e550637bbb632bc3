/*
 * Each State's ordinal is both the low and the high bound of its level, so setState picks exactly
 * one icon. The order of the State entries fixes the levels, and a new entry gets its own level
 * automatically.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.LevelListDrawable

/** The sync menu icon: one glyph per [State], chosen by the drawable's level. */
class SyncStatusDrawable(context: Context) : LevelListDrawable() {

    enum class State(val icon: Int) {
        SYNCED(R.drawable.ic_cloud_full_24dp),
        UPLOADING(R.drawable.ic_file_upload_24dp),
        DOWNLOADING(R.drawable.ic_file_download_24dp),
        OFF(R.drawable.ic_cloud_off_white_24dp),
        ERROR(R.drawable.ic_error_cross_24dp)
    }

    init {
        State.entries.forEach { addLevel(it.ordinal, it.ordinal, context.getDrawableCompat(it.icon)) }
        level = State.SYNCED.ordinal
    }

    fun setState(state: State) {
        level = state.ordinal
    }
}
