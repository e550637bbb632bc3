package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.annotation.WorkerThread

import com.galtetor.app.base.view.PrivateActivity

abstract class AlbumHint {

    // The two locations where a hint can appear.
    enum class Location {
        PRIVATE,
        SHARED
    }

    open val isPersistent: Boolean get() = false
    /**
     * By default a hint shows at most five times, and is neither persistent nor shared-only.
     */
    open val maxShowCount: Int get() = 5
    open val isSharedOnly: Boolean get() = false
    /**
     * Every hint uses this same key unless a subclass overrides it.
     */
    open val prefKey: String get() = "album_hint_last_launch_open_count"

    open val priority: Int get() = 0

    abstract val title: String

    abstract fun createView(activity: PrivateActivity, parent: ViewGroup, listener: Listener?): View

    /**
     * Check if this hint should show.
     *
     * This is called at WorkerThread.
     */
    @WorkerThread
    abstract fun shouldShow(context: Context, location: Location): Boolean

    interface Listener {
        fun onHintDismissed(hint: AlbumHint)
    }
}

/** The rewrite main screen names the album list hints Hint and AlbumListHint. */
typealias Hint = AlbumHint

typealias AlbumListHint = AlbumHint
