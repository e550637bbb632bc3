package unnamed

import android.app.Activity
import android.view.View
import com.google.android.exoplayer2.ui.StyledPlayerView
import java.lang.ref.WeakReference

// The view is looked up once per activity and then served from a weak cache.
val Activity.exo_player_view: StyledPlayerView
    get() {
        val key = ViewCache.keyFor(this)
        val views = ViewCache.cache.get(key) ?: LinkedHashMap<Int, WeakReference<View>>().also {
            ViewCache.cache.put(key, it)
        }
        // Only a weak reference is cached, so a collected or mismatched entry falls through to a
        // fresh lookup, which is stored again.
        return views[ViewIds.exo_player_view]?.get() as? StyledPlayerView
            ?: requireViewById<StyledPlayerView>(ViewIds.exo_player_view).also {
                views[ViewIds.exo_player_view] = WeakReference(it)
            }
    }
