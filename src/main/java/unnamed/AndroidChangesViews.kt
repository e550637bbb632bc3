/*
 * Extension lookups for the consent checkbox and the continue and learn-more buttons on an
 * activity. Each goes through a cache in ViewCache keyed per activity, so repeated calls skip
 * findViewById while the views stay alive.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.Button
import com.google.android.material.checkbox.MaterialCheckBox
import java.lang.ref.WeakReference

object AndroidChangesViews {
    @JvmStatic
    fun Activity.findConsentCheckbox(): MaterialCheckBox {
        return getCachedView(R.id.android_changes_consent_check)
    }

    @JvmStatic
    fun Activity.findContinueButton(): Button {
        return getCachedView(R.id.android_changes_continue)
    }

    @JvmStatic
    fun Activity.findLearnMoreButton(): Button {
        return getCachedView(R.id.android_changes_learn_more)
    }

    // Looks the view up in the per-activity cache and falls back to findViewById, caching the result
    private inline fun <reified T : View> Activity.getCachedView(id: Int): T {
        val key = ViewCache.keyOf(this)
        val views = ViewCache.cache().get(key)
                ?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache().put(key, it) }
        // Weak references let views be collected. A cleared reference or a type mismatch falls
        // back to findViewById, and an id absent from the layout throws via !!.
        return views[id]?.get() as? T
                ?: findViewById<T>(id)!!.also { views[id] = WeakReference(it) }
    }
}
