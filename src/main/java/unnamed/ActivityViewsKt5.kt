/*
 * Looks up views of an Activity by id and keeps them in a shared cache so that repeated calls can
 * skip findViewById. Each extension function gets this activity's key and the global cache from
 * ViewReferenceCache. On first use it creates that activity's map from view id to WeakReference.
 * It returns the referenced view while it is still reachable and of the expected class; otherwise
 * it calls findViewById, stores a fresh WeakReference under the id and returns the result. The
 * functions differ only in the id and the expected view class.
 */
package unnamed

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import java.lang.ref.WeakReference

/**
 * Returns the Button with id ViewIds.backup_button. For example, the first call for an activity
 * runs findViewById and stores the view, and a second call finds the live reference and returns it
 * with no search.
 */
fun Activity.getBackupButton(): Button {
    val viewId = ViewIds.backup_button
    // The per-activity map is stored under the key that keyFor gives this activity, inside the
    // cache returned by getViewCache.
    val cacheKey = ViewReferenceCache.keyFor(this)
    val cache = ViewReferenceCache.getViewCache()

    var activityViews = cache.get(cacheKey)
    // On the first call for this key there is no map yet. An empty one is created and put into the
    // cache before use, so later getters for the same key find and share it.
    if (activityViews == null) {
        activityViews = mutableMapOf()
        cache.put(cacheKey, activityViews)
    }

    val weakRef = activityViews[viewId]
    // get() yields null once the view has been collected or when null was stored. as? yields null
    // when the stored view is not a Button, so every kind of miss takes the same path below.
    var view = weakRef?.get() as? Button


    // On a miss the view is looked up again and its reference replaced. If findViewById returns
    // null, a reference to null is stored, and the next call searches again.
    if (view == null) {
        view = findViewById(viewId)
        activityViews[viewId] = WeakReference(view)
    }

    // !! throws NullPointerException when the activity's current layout has no view with this id,
    // so call this only after that layout is set.
    return view!!
}

/**
 * Same lookup for the TextView ViewIds.backup_button_text. It lives in the same per-activity map
 * as the backup button under a different id, so both stay cached at once.
 */
fun Activity.getBackupButtonText(): TextView {
    val viewId = ViewIds.backup_button_text
    val cacheKey = ViewReferenceCache.keyFor(this)
    val cache = ViewReferenceCache.getViewCache()

    var activityViews = cache.get(cacheKey)
    if (activityViews == null) {
        activityViews = mutableMapOf()
        cache.put(cacheKey, activityViews)
    }

    val weakRef = activityViews[viewId]
    var view = weakRef?.get() as? TextView


    if (view == null) {
        view = findViewById(viewId)
        activityViews[viewId] = WeakReference(view)
    }

    return view!!
}

/**
 * Returns the SwitchCompat for ViewIds.backup_toggle_button. A cached view of another class under
 * this id fails the as? check and is replaced by a fresh lookup.
 */
fun Activity.getBackupToggleButton(): SwitchCompat {
    val viewId = ViewIds.backup_toggle_button
    val cacheKey = ViewReferenceCache.keyFor(this)
    val cache = ViewReferenceCache.getViewCache()

    var activityViews = cache.get(cacheKey)
    if (activityViews == null) {
        activityViews = mutableMapOf()
        cache.put(cacheKey, activityViews)
    }

    val weakRef = activityViews[viewId]
    var view = weakRef?.get() as? SwitchCompat


    if (view == null) {
        view = findViewById(viewId)
        activityViews[viewId] = WeakReference(view)
    }

    return view!!
}

/**
 * LinearLayout for ViewIds.change_fake_pin_container. The weak reference does not keep the layout
 * alive, so after it is collected the next call runs findViewById again.
 */
fun Activity.getChangeFakePinContainer(): LinearLayout {
    val viewId = ViewIds.change_fake_pin_container
    val cacheKey = ViewReferenceCache.keyFor(this)
    val cache = ViewReferenceCache.getViewCache()

    var activityViews = cache.get(cacheKey)
    if (activityViews == null) {
        activityViews = mutableMapOf()
        cache.put(cacheKey, activityViews)
    }

    val weakRef = activityViews[viewId]
    var view = weakRef?.get() as? LinearLayout


    if (view == null) {
        view = findViewById(viewId)
        activityViews[viewId] = WeakReference(view)
    }

    return view!!
}

/**
 * TextView for ViewIds.change_fake_pin_title, resolved through the same cache-then-findViewById
 * steps and throwing when the id is absent.
 */
fun Activity.getChangeFakePinTitle(): TextView {
    val viewId = ViewIds.change_fake_pin_title
    val cacheKey = ViewReferenceCache.keyFor(this)
    val cache = ViewReferenceCache.getViewCache()

    var activityViews = cache.get(cacheKey)
    if (activityViews == null) {
        activityViews = mutableMapOf()
        cache.put(cacheKey, activityViews)
    }

    val weakRef = activityViews[viewId]
    var view = weakRef?.get() as? TextView


    if (view == null) {
        view = findViewById(viewId)
        activityViews[viewId] = WeakReference(view)
    }

    return view!!
}

/**
 * TextView for ViewIds.pc_action_label_body_text. A miss rewrites only this id's entry and leaves
 * the other cached views of the activity untouched.
 */
fun Activity.getPcActionLabelBodyText(): TextView {
    val viewId = ViewIds.pc_action_label_body_text
    val cacheKey = ViewReferenceCache.keyFor(this)
    val cache = ViewReferenceCache.getViewCache()

    var activityViews = cache.get(cacheKey)
    if (activityViews == null) {
        activityViews = mutableMapOf()
        cache.put(cacheKey, activityViews)
    }

    val weakRef = activityViews[viewId]
    var view = weakRef?.get() as? TextView


    if (view == null) {
        view = findViewById(viewId)
        activityViews[viewId] = WeakReference(view)
    }

    return view!!
}

/**
 * ImageView for ViewIds.pc_action_label_image. The as? ImageView check decides whether the stored
 * reference can be reused.
 */
fun Activity.getPcActionLabelImage(): ImageView {
    val viewId = ViewIds.pc_action_label_image
    val cacheKey = ViewReferenceCache.keyFor(this)
    val cache = ViewReferenceCache.getViewCache()

    var activityViews = cache.get(cacheKey)
    if (activityViews == null) {
        activityViews = mutableMapOf()
        cache.put(cacheKey, activityViews)
    }

    val weakRef = activityViews[viewId]
    var view = weakRef?.get() as? ImageView


    if (view == null) {
        view = findViewById(viewId)
        activityViews[viewId] = WeakReference(view)
    }

    return view!!
}

/**
 * RelativeLayout for ViewIds.pc_action_label_layout. If the layout has been collected, the lookup
 * repeats and the map entry is overwritten.
 */
fun Activity.getPcActionLabelLayout(): RelativeLayout {
    val viewId = ViewIds.pc_action_label_layout
    val cacheKey = ViewReferenceCache.keyFor(this)
    val cache = ViewReferenceCache.getViewCache()

    var activityViews = cache.get(cacheKey)
    if (activityViews == null) {
        activityViews = mutableMapOf()
        cache.put(cacheKey, activityViews)
    }

    val weakRef = activityViews[viewId]
    var view = weakRef?.get() as? RelativeLayout


    if (view == null) {
        view = findViewById(viewId)
        activityViews[viewId] = WeakReference(view)
    }

    return view!!
}

/**
 * TextView for ViewIds.pc_action_label_text, sharing this activity's map with the other
 * pc_action_label getters.
 */
fun Activity.getPcActionLabelText(): TextView {
    val viewId = ViewIds.pc_action_label_text
    val cacheKey = ViewReferenceCache.keyFor(this)
    val cache = ViewReferenceCache.getViewCache()

    var activityViews = cache.get(cacheKey)
    if (activityViews == null) {
        activityViews = mutableMapOf()
        cache.put(cacheKey, activityViews)
    }

    val weakRef = activityViews[viewId]
    var view = weakRef?.get() as? TextView


    if (view == null) {
        view = findViewById(viewId)
        activityViews[viewId] = WeakReference(view)
    }

    return view!!
}

/**
 * TextView for ViewIds.pc_backup_label_body_text. The first call for an activity may be the one
 * that creates its map, whichever getter runs first.
 */
fun Activity.getPcBackupLabelBodyText(): TextView {
    val viewId = ViewIds.pc_backup_label_body_text
    val cacheKey = ViewReferenceCache.keyFor(this)
    val cache = ViewReferenceCache.getViewCache()

    var activityViews = cache.get(cacheKey)
    if (activityViews == null) {
        activityViews = mutableMapOf()
        cache.put(cacheKey, activityViews)
    }

    val weakRef = activityViews[viewId]
    var view = weakRef?.get() as? TextView


    if (view == null) {
        view = findViewById(viewId)
        activityViews[viewId] = WeakReference(view)
    }

    return view!!
}

/**
 * ProgressBar for ViewIds.space_used_progress. It is reused only while the weak reference still
 * holds a ProgressBar.
 */
fun Activity.getSpaceUsedProgress(): ProgressBar {
    val viewId = ViewIds.space_used_progress
    val cacheKey = ViewReferenceCache.keyFor(this)
    val cache = ViewReferenceCache.getViewCache()

    var activityViews = cache.get(cacheKey)
    if (activityViews == null) {
        activityViews = mutableMapOf()
        cache.put(cacheKey, activityViews)
    }

    val weakRef = activityViews[viewId]
    var view = weakRef?.get() as? ProgressBar


    if (view == null) {
        view = findViewById(viewId)
        activityViews[viewId] = WeakReference(view)
    }

    return view!!
}

/**
 * TextView for ViewIds.space_used_value. It throws NullPointerException when the current layout
 * lacks this id.
 */
fun Activity.getSpaceUsedValue(): TextView {
    val viewId = ViewIds.space_used_value
    val cacheKey = ViewReferenceCache.keyFor(this)
    val cache = ViewReferenceCache.getViewCache()

    var activityViews = cache.get(cacheKey)
    if (activityViews == null) {
        activityViews = mutableMapOf()
        cache.put(cacheKey, activityViews)
    }

    val weakRef = activityViews[viewId]
    var view = weakRef?.get() as? TextView


    if (view == null) {
        view = findViewById(viewId)
        activityViews[viewId] = WeakReference(view)
    }

    return view!!
}

/**
 * LinearLayout for ViewIds.view_fake_pin_container, a separate entry from the change_fake_pin
 * container even though both are LinearLayouts.
 */
fun Activity.getViewFakePinContainer(): LinearLayout {
    val viewId = ViewIds.view_fake_pin_container
    val cacheKey = ViewReferenceCache.keyFor(this)
    val cache = ViewReferenceCache.getViewCache()

    var activityViews = cache.get(cacheKey)
    if (activityViews == null) {
        activityViews = mutableMapOf()
        cache.put(cacheKey, activityViews)
    }

    val weakRef = activityViews[viewId]
    var view = weakRef?.get() as? LinearLayout


    if (view == null) {
        view = findViewById(viewId)
        activityViews[viewId] = WeakReference(view)
    }

    return view!!
}

/**
 * Button for ViewIds.wifi_button. Repeated calls return the same instance for as long as its
 * reference is live.
 */
fun Activity.getWifiButton(): Button {
    val viewId = ViewIds.wifi_button
    val cacheKey = ViewReferenceCache.keyFor(this)
    val cache = ViewReferenceCache.getViewCache()

    var activityViews = cache.get(cacheKey)
    if (activityViews == null) {
        activityViews = mutableMapOf()
        cache.put(cacheKey, activityViews)
    }

    val weakRef = activityViews[viewId]
    var view = weakRef?.get() as? Button


    if (view == null) {
        view = findViewById(viewId)
        activityViews[viewId] = WeakReference(view)
    }

    return view!!
}

/**
 * TextView for ViewIds.wifi_button_text, cached beside the wifi button under its own id.
 */
fun Activity.getWifiButtonText(): TextView {
    val viewId = ViewIds.wifi_button_text
    val cacheKey = ViewReferenceCache.keyFor(this)
    val cache = ViewReferenceCache.getViewCache()

    var activityViews = cache.get(cacheKey)
    if (activityViews == null) {
        activityViews = mutableMapOf()
        cache.put(cacheKey, activityViews)
    }

    val weakRef = activityViews[viewId]
    var view = weakRef?.get() as? TextView


    if (view == null) {
        view = findViewById(viewId)
        activityViews[viewId] = WeakReference(view)
    }

    return view!!
}

/**
 * SwitchCompat for ViewIds.wifi_toggle_button. A miss, whether from a collected view or from a
 * stored view of another class, leads to findViewById and a new stored reference.
 */
fun Activity.getWifiToggleButton(): SwitchCompat {
    val viewId = ViewIds.wifi_toggle_button
    val cacheKey = ViewReferenceCache.keyFor(this)
    val cache = ViewReferenceCache.getViewCache()

    var activityViews = cache.get(cacheKey)
    if (activityViews == null) {
        activityViews = mutableMapOf()
        cache.put(cacheKey, activityViews)
    }

    val weakRef = activityViews[viewId]
    var view = weakRef?.get() as? SwitchCompat


    if (view == null) {
        view = findViewById(viewId)
        activityViews[viewId] = WeakReference(view)
    }

    return view!!
}
