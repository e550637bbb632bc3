/*
 * Returns typed views from an activity's layout by resource id, with one extension function per id
 * and a per-activity memo in front of findViewById. Every function runs the same steps: get this
 * activity's key from ViewReferenceCache.keyFor, fetch or create the inner map from view id to
 * WeakReference in ViewReferenceCache.viewCache, and return the cached view if it is still alive
 * and passes the type check. Otherwise it searches, stores a fresh weak reference and returns the
 * result. Calls may come in any order, since each one reads and writes only its own id entry.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView

import com.galtetor.app.base.widget.CollapsingLayout

import java.lang.ref.WeakReference

// Each lookup keeps weak references to views per activity key and falls back to findViewById
// when the cached view is gone or is not of the expected type.
fun Activity.findSsExpandButton(): Button {
    // The key is whatever ViewReferenceCache.keyFor returns for this activity. All lookups made
    // under the same key share one inner map, so a view found by one call is reused by later calls
    // for the same id.
    val key = ViewReferenceCache.keyFor(this)
    // On the first lookup for a key no inner map exists yet, so an empty one is created and put
    // into viewCache before it is used. Later calls find that map and skip creating one. The map
    // holds at most one entry per id, so repeated calls never pile up duplicates.
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    // get() yields null in two cases: nothing was stored for this id, or the view has been garbage
    // collected. Both cases fall through to a fresh lookup.
    val cachedRef = ids[R.id.ss_expand_button]?.get()
    // The smart cast lets the cached View be returned as a Button without an explicit cast, and a
    // null or a view of another class fails the check. Example: the first call finds no entry and
    // searches. The second call returns the stored Button without searching.
    if (cachedRef is Button) {
        return cachedRef
    }

    // findViewById returns null when the id is not in the current view hierarchy, for instance
    // before the content view is set. The !! then throws NullPointerException instead of
    // returning. Because the result is typed Button, a view of some other class under this id
    // fails the cast with ClassCastException.
    val view = findViewById<Button>(R.id.ss_expand_button)!!
    // Storing overwrites any stale entry for the id, such as a cleared reference. The next call
    // then hits the cache until this view is collected.
    ids[R.id.ss_expand_button] = WeakReference(view)
    return view
}

/**
 * Same steps for an ImageView: a cleared entry, or one that is not an ImageView, is replaced by
 * the new findViewById result.
 */
fun Activity.findSsExpandButtonIcon(): ImageView {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.ss_expand_button_icon]?.get()
    if (cachedRef is ImageView) {
        return cachedRef
    }

    val view = findViewById<ImageView>(R.id.ss_expand_button_icon)!!
    ids[R.id.ss_expand_button_icon] = WeakReference(view)
    return view
}

/**
 * Any Button subclass found under this id passes the check on later calls, because is also matches
 * subclasses.
 */
fun Activity.findSsLearnMoreButton(): Button {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.ss_learn_more_button]?.get()
    if (cachedRef is Button) {
        return cachedRef
    }

    val view = findViewById<Button>(R.id.ss_learn_more_button)!!
    ids[R.id.ss_learn_more_button] = WeakReference(view)
    return view
}

/**
 * The spacer is wanted only as a plain View, so any live cached entry qualifies. That is why the
 * test below is for null rather than for a type.
 */
fun Activity.findSsLearnMoreSpacer(): View {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.ss_learn_more_spacer]?.get()
    // null here means either no entry for the id or a collected view, and both lead to a fresh
    // search.
    if (cachedRef != null) {
        return cachedRef
    }

    // findViewById<View> accepts a view of any class, so only an id missing from the hierarchy can
    // make this fail, through the !!.
    val view = findViewById<View>(R.id.ss_learn_more_spacer)!!
    ids[R.id.ss_learn_more_spacer] = WeakReference(view)
    return view
}

/**
 * Only the id differs from the other Button lookups, so a change to the caching steps has to be
 * repeated in each function by hand.
 */
fun Activity.findSsToggleButton(): Button {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.ss_toggle_button]?.get()
    if (cachedRef is Button) {
        return cachedRef
    }

    val view = findViewById<Button>(R.id.ss_toggle_button)!!
    ids[R.id.ss_toggle_button] = WeakReference(view)
    return view
}

/**
 * The cached entry must be an instance of the androidx SwitchCompat imported above, or of a
 * subclass of it, to be returned without a new search.
 */
fun Activity.findSsToggleToggleButton(): SwitchCompat {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.ss_toggle_toggle_button]?.get()
    if (cachedRef is SwitchCompat) {
        return cachedRef
    }

    val view = findViewById<SwitchCompat>(R.id.ss_toggle_toggle_button)!!
    ids[R.id.ss_toggle_toggle_button] = WeakReference(view)
    return view
}

/**
 * The cached view must be a ProgressBar. A miss costs one findViewById call and one map write.
 */
fun Activity.findSsToggleToggleProgress(): ProgressBar {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.ss_toggle_toggle_progress]?.get()
    if (cachedRef is ProgressBar) {
        return cachedRef
    }

    val view = findViewById<ProgressBar>(R.id.ss_toggle_toggle_progress)!!
    ids[R.id.ss_toggle_toggle_progress] = WeakReference(view)
    return view
}

/**
 * AppCompatButton is a subclass of Button, so this check is stricter than the Button checks. A
 * cached plain Button under this id would be looked up again rather than returned.
 */
fun Activity.findUpsellButton(): AppCompatButton {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.upsell_button]?.get()
    if (cachedRef is AppCompatButton) {
        return cachedRef
    }

    val view = findViewById<AppCompatButton>(R.id.upsell_button)!!
    ids[R.id.upsell_button] = WeakReference(view)
    return view
}

/**
 * The activity key is computed again on every call. Only the view search is skipped on a cache
 * hit.
 */
fun Activity.findWifiButton(): Button {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.wifi_button]?.get()
    if (cachedRef is Button) {
        return cachedRef
    }

    val view = findViewById<Button>(R.id.wifi_button)!!
    ids[R.id.wifi_button] = WeakReference(view)
    return view
}

/**
 * A SwitchCompat lookup. Its entry lives in the same inner map as every other id for this
 * activity.
 */
fun Activity.findWifiToggleButton(): SwitchCompat {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.wifi_toggle_button]?.get()
    if (cachedRef is SwitchCompat) {
        return cachedRef
    }

    val view = findViewById<SwitchCompat>(R.id.wifi_toggle_button)!!
    ids[R.id.wifi_toggle_button] = WeakReference(view)
    return view
}

/**
 * Button extends TextView, so any cached Button stored under this id would also pass this check
 * and be returned as a TextView.
 */
fun Activity.findAccountStatus(): TextView {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.account_status]?.get()
    if (cachedRef is TextView) {
        return cachedRef
    }

    val view = findViewById<TextView>(R.id.account_status)!!
    ids[R.id.account_status] = WeakReference(view)
    return view
}

/**
 * If several keys map to the same activity instance, each key keeps its own inner map and stores
 * its own reference to this button.
 */
fun Activity.findBackupButton(): Button {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.backup_button]?.get()
    if (cachedRef is Button) {
        return cachedRef
    }

    val view = findViewById<Button>(R.id.backup_button)!!
    ids[R.id.backup_button] = WeakReference(view)
    return view
}

/**
 * Because the stored reference is weak, a caller that needs the switch across many frames gets it
 * back from the cache only while something else still holds the view.
 */
fun Activity.findBackupToggleButton(): SwitchCompat {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.backup_toggle_button]?.get()
    if (cachedRef is SwitchCompat) {
        return cachedRef
    }

    val view = findViewById<SwitchCompat>(R.id.backup_toggle_button)!!
    ids[R.id.backup_toggle_button] = WeakReference(view)
    return view
}

/**
 * The is check protects the return type: a cached entry of another class is never handed back as a
 * ProgressBar.
 */
fun Activity.findBackupToggleProgress(): ProgressBar {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.backup_toggle_progress]?.get()
    if (cachedRef is ProgressBar) {
        return cachedRef
    }

    val view = findViewById<ProgressBar>(R.id.backup_toggle_progress)!!
    ids[R.id.backup_toggle_progress] = WeakReference(view)
    return view
}

/**
 * Like the upsell lookup, this needs an AppCompatButton specifically, so a cached plain Button
 * under this id would not be reused.
 */
fun Activity.findDeleteCloudButton(): AppCompatButton {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.delete_cloud_button]?.get()
    if (cachedRef is AppCompatButton) {
        return cachedRef
    }

    val view = findViewById<AppCompatButton>(R.id.delete_cloud_button)!!
    ids[R.id.delete_cloud_button] = WeakReference(view)
    return view
}

/**
 * TextView lookup. A view collected after its layout was replaced is found again in the current
 * hierarchy on the next call.
 */
fun Activity.findPcActionLabelBodyText(): TextView {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.pc_action_label_body_text]?.get()
    if (cachedRef is TextView) {
        return cachedRef
    }

    val view = findViewById<TextView>(R.id.pc_action_label_body_text)!!
    ids[R.id.pc_action_label_body_text] = WeakReference(view)
    return view
}

/**
 * ImageView lookup. A missing id throws at the !! below and leaves no entry in the map.
 */
fun Activity.findPcActionLabelImage(): ImageView {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.pc_action_label_image]?.get()
    if (cachedRef is ImageView) {
        return cachedRef
    }

    val view = findViewById<ImageView>(R.id.pc_action_label_image)!!
    ids[R.id.pc_action_label_image] = WeakReference(view)
    return view
}

/**
 * The cached view must be a RelativeLayout or a subclass of it.
 */
fun Activity.findPcActionLabelLayout(): RelativeLayout {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.pc_action_label_layout]?.get()
    if (cachedRef is RelativeLayout) {
        return cachedRef
    }

    val view = findViewById<RelativeLayout>(R.id.pc_action_label_layout)!!
    ids[R.id.pc_action_label_layout] = WeakReference(view)
    return view
}

/**
 * A first call always searches. Calls after that cost two map reads plus the type test while the
 * view stays alive.
 */
fun Activity.findPcActionLabelText(): TextView {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.pc_action_label_text]?.get()
    if (cachedRef is TextView) {
        return cachedRef
    }

    val view = findViewById<TextView>(R.id.pc_action_label_text)!!
    ids[R.id.pc_action_label_text] = WeakReference(view)
    return view
}

/**
 * TextView lookup. Any subclass of TextView stored under this id also satisfies the check.
 */
fun Activity.findPcBackupLabelBodyText(): TextView {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.pc_backup_label_body_text]?.get()
    if (cachedRef is TextView) {
        return cachedRef
    }

    val view = findViewById<TextView>(R.id.pc_backup_label_body_text)!!
    ids[R.id.pc_backup_label_body_text] = WeakReference(view)
    return view
}

/**
 * ViewSwitcher lookup. Its children are not cached here, only the switcher itself under its own
 * id.
 */
fun Activity.findPcButtonsSwitcher(): ViewSwitcher {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.pc_buttons_switcher]?.get()
    if (cachedRef is ViewSwitcher) {
        return cachedRef
    }

    val view = findViewById<ViewSwitcher>(R.id.pc_buttons_switcher)!!
    ids[R.id.pc_buttons_switcher] = WeakReference(view)
    return view
}

/**
 * CollapsingLayout comes from the app's own widget package, and a cached view passes only if it is
 * an instance of that class or a subclass of it.
 */
fun Activity.findPcCollapsingLayout(): CollapsingLayout {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.pc_collapsing_layout]?.get()
    if (cachedRef is CollapsingLayout) {
        return cachedRef
    }

    val view = findViewById<CollapsingLayout>(R.id.pc_collapsing_layout)!!
    ids[R.id.pc_collapsing_layout] = WeakReference(view)
    return view
}

/**
 * Button lookup. A failed search throws before anything is stored, so the cache never holds a
 * reference to a null view.
 */
fun Activity.findPcExpandButton(): Button {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.pc_expand_button]?.get()
    if (cachedRef is Button) {
        return cachedRef
    }

    val view = findViewById<Button>(R.id.pc_expand_button)!!
    ids[R.id.pc_expand_button] = WeakReference(view)
    return view
}

/**
 * ImageView lookup, keyed by the pc_expand_button_icon id and separate from the
 * ss_expand_button_icon entry above.
 */
fun Activity.findPcExpandButtonIcon(): ImageView {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.pc_expand_button_icon]?.get()
    if (cachedRef is ImageView) {
        return cachedRef
    }

    val view = findViewById<ImageView>(R.id.pc_expand_button_icon)!!
    ids[R.id.pc_expand_button_icon] = WeakReference(view)
    return view
}

/**
 * TextView lookup. Every call for this id goes through the activity key, even when the cached view
 * is returned.
 */
fun Activity.findPcHeaderTitle(): TextView {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.pc_header_title]?.get()
    if (cachedRef is TextView) {
        return cachedRef
    }

    val view = findViewById<TextView>(R.id.pc_header_title)!!
    ids[R.id.pc_header_title] = WeakReference(view)
    return view
}

/**
 * Button lookup. Each found view replaces the previous reference stored under this id.
 */
fun Activity.findPcLearnMoreButton(): Button {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.pc_learn_more_button]?.get()
    if (cachedRef is Button) {
        return cachedRef
    }

    val view = findViewById<Button>(R.id.pc_learn_more_button)!!
    ids[R.id.pc_learn_more_button] = WeakReference(view)
    return view
}

/**
 * Like the ss spacer, any live View is accepted here, so only null triggers a new search.
 */
fun Activity.findPcLearnMoreSpacer(): View {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.pc_learn_more_spacer]?.get()
    if (cachedRef != null) {
        return cachedRef
    }

    val view = findViewById<View>(R.id.pc_learn_more_spacer)!!
    ids[R.id.pc_learn_more_spacer] = WeakReference(view)
    return view
}

/**
 * TextView lookup. A cached Button under this id would also pass, since Button is a TextView.
 */
fun Activity.findPcWarningLabel(): TextView {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.pc_warning_label]?.get()
    if (cachedRef is TextView) {
        return cachedRef
    }

    val view = findViewById<TextView>(R.id.pc_warning_label)!!
    ids[R.id.pc_warning_label] = WeakReference(view)
    return view
}

/**
 * The cached view must be a FrameLayout. Subclasses of FrameLayout also pass the is check.
 */
fun Activity.findPcWarningLayout(): FrameLayout {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.pc_warning_layout]?.get()
    if (cachedRef is FrameLayout) {
        return cachedRef
    }

    val view = findViewById<FrameLayout>(R.id.pc_warning_layout)!!
    ids[R.id.pc_warning_layout] = WeakReference(view)
    return view
}

/**
 * CardView lookup, using the androidx CardView imported above.
 */
fun Activity.findSharedAlbumCard(): CardView {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.shared_album_card]?.get()
    if (cachedRef is CardView) {
        return cachedRef
    }

    val view = findViewById<CardView>(R.id.shared_album_card)!!
    ids[R.id.shared_album_card] = WeakReference(view)
    return view
}

/**
 * SwitchCompat lookup. An entry that fails the type test is overwritten by the new result.
 */
fun Activity.findSharedAlbumsSwitch(): SwitchCompat {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.shared_albums_switch]?.get()
    if (cachedRef is SwitchCompat) {
        return cachedRef
    }

    val view = findViewById<SwitchCompat>(R.id.shared_albums_switch)!!
    ids[R.id.shared_albums_switch] = WeakReference(view)
    return view
}

/**
 * Button lookup under its own id, independent of the wifi_button entry.
 */
fun Activity.findSharedAlbumsWifiButton(): Button {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.shared_albums_wifi_button]?.get()
    if (cachedRef is Button) {
        return cachedRef
    }

    val view = findViewById<Button>(R.id.shared_albums_wifi_button)!!
    ids[R.id.shared_albums_wifi_button] = WeakReference(view)
    return view
}

/**
 * TextView lookup. The search runs again only after the weak reference is cleared or the entry
 * fails the check.
 */
fun Activity.findSpaceSaved(): TextView {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.space_saved]?.get()
    if (cachedRef is TextView) {
        return cachedRef
    }

    val view = findViewById<TextView>(R.id.space_saved)!!
    ids[R.id.space_saved] = WeakReference(view)
    return view
}

/**
 * ProgressBar lookup. If the layout lacks this id, the !! throws on each call, because nothing is
 * ever stored for it.
 */
fun Activity.findSpaceUsedProgress(): ProgressBar {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.space_used_progress]?.get()
    if (cachedRef is ProgressBar) {
        return cachedRef
    }

    val view = findViewById<ProgressBar>(R.id.space_used_progress)!!
    ids[R.id.space_used_progress] = WeakReference(view)
    return view
}

/**
 * TextView lookup. Its entry lives next to the space_used_progress entry in the same per-activity
 * map.
 */
fun Activity.findSpaceUsedValue(): TextView {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.space_used_value]?.get()
    if (cachedRef is TextView) {
        return cachedRef
    }

    val view = findViewById<TextView>(R.id.space_used_value)!!
    ids[R.id.space_used_value] = WeakReference(view)
    return view
}

/**
 * Same CollapsingLayout check as the pc lookup, but stored under the ss_collapsing_layout id.
 */
fun Activity.findSsCollapsingLayout(): CollapsingLayout {
    val key = ViewReferenceCache.keyFor(this)
    val ids = ViewReferenceCache.viewCache[key] ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
    val cachedRef = ids[R.id.ss_collapsing_layout]?.get()
    if (cachedRef is CollapsingLayout) {
        return cachedRef
    }

    val view = findViewById<CollapsingLayout>(R.id.ss_collapsing_layout)!!
    ids[R.id.ss_collapsing_layout] = WeakReference(view)
    return view
}
