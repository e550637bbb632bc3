package unnamed

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.galtetor.app.base.widget.FloatingActionMenu
import com.galtetor.app.base.widget.SafeViewFlipper
import java.lang.ref.WeakReference

/**
 * The !! throws if the id isn't in the activity's layout.
 */
val Activity.fab: FloatingActionMenu
    get() = getCachedView<FloatingActionMenu>(ViewIds.fab)!!

val Activity.tab_layout: TabLayout
    get() = getCachedView<TabLayout>(ViewIds.tab_layout)!!

val Activity.view_pager: ViewPager
    get() = getCachedView<ViewPager>(ViewIds.view_pager)!!

val Activity.coordinator_layout: CoordinatorLayout
    get() = getCachedView<CoordinatorLayout>(ViewIds.coordinator_layout)!!

// Looks the view up in the per-activity cache first and falls back to findViewById.
private inline fun <reified T : View> Activity.getCachedView(id: Int): T? {
    // Each activity gets its own map of views by id.
    val key = ViewCache.keyFor(this)
    val views = ViewCache.cache().get(key)
        ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache().put(key, it) }
    // A weak entry may be cleared, and then the view is looked up again.
    var view = views[id]?.get() as? T
    if (view == null) {
        view = findViewById<T>(id)
        // A null result is stored too, so the next call retries findViewById.
        views[id] = WeakReference<View>(view)
    }
    return view
}

/** The legacy home (MainActivity) reads its views in these function forms. */
fun Activity.fab(): FloatingActionMenu = fab

fun Activity.tabLayout(): TabLayout = tab_layout

fun Activity.viewPager(): ViewPager = view_pager

fun Activity.coordinatorLayout(): CoordinatorLayout = coordinator_layout

fun Activity.toolbar(): Toolbar = toolbar

/**
 * Lookups of an activity's views. Each view that is found is kept by weak reference in a cache keyed
 * per activity, so later calls don't have to search the activity's view hierarchy again.
 */
object ActivityViews {
    @JvmStatic
    fun Activity.findSkipButton(): Button {
        return getCachedView(
            ViewIds.button_skip
        )!!
    }

    @JvmStatic
    fun Activity.findCodeButton(): Button {
        return getCachedView(
            ViewIds.button_text_code
        )!!
    }

    @JvmStatic
    fun Activity.findCloseButton(): ImageButton {
        return getCachedView(
            ViewIds.close
        )!!
    }

    @JvmStatic
    fun Activity.findCodeTextView(): TextView {
        return getCachedView(
            ViewIds.code
        )!!
    }

    @JvmStatic
    fun Activity.findTitleTextView(): TextView {
        return getCachedView(
            ViewIds.title_text
        )!!
    }

    @JvmStatic
    fun Activity.findViewFlipper(): SafeViewFlipper {
        return getCachedView(
            ViewIds.view_flipper
        )!!
    }
}
