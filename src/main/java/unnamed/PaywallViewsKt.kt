/*
 * Resolves views of a purchase screen by resource id for any Activity, using the same
 * weak-reference cache and per-activity map from ViewReferenceCache.viewCache as the other getters
 * in this package. Each getter reads the map for keyFor(this), creating and registering it when
 * absent. It then returns the live cached view of the requested type, or falls back to
 * findViewById and records a weak reference to the result. Entries are keyed by resource id alone,
 * so two getters using the same id on one activity share one map slot.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.base.widget.HardLightImageView
import com.galtetor.app.base.widget.SafeViewFlipper
import java.lang.ref.WeakReference

/**
 * Repeated calls skip the lookup only while the ImageView stays strongly reachable elsewhere, such
 * as through an attached view hierarchy. Once it is collected, get() returns null and findViewById
 * runs again.
 */
fun Activity.getBackButton(): ImageView {
  val id = R.id.back
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  return (map[id]?.get() as? ImageView ?: findViewById<ImageView>(id).also {
    map[id] = WeakReference(it)
  }) as ImageView
}

fun Activity.getBannerImage(): HardLightImageView {
  val id = R.id.banner
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  return (map[id]?.get() as? HardLightImageView ?: findViewById<HardLightImageView>(id).also {
    // also stores the reference and still hands back the found view, so caching happens as a side
    // effect of the returned expression.
    map[id] = WeakReference(it)
  }) as HardLightImageView
}

fun Activity.getBenefitList(): RecyclerView {
  val id = R.id.benefitList
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  return (map[id]?.get() as? RecyclerView ?: findViewById<RecyclerView>(id).also {
    map[id] = WeakReference(it)
  }) as RecyclerView
}

fun Activity.getBuyButton(): AppCompatButton {
  val id = R.id.buy
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  return (map[id]?.get() as? AppCompatButton ?: findViewById<AppCompatButton>(id).also {
    map[id] = WeakReference(it)
  }) as AppCompatButton
}

fun Activity.getBuyFlipper(): SafeViewFlipper {
  val id = R.id.buy_flipper
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  return (map[id]?.get() as? SafeViewFlipper ?: findViewById<SafeViewFlipper>(id).also {
    map[id] = WeakReference(it)
  }) as SafeViewFlipper
}

/**
 * The cached reference points at the stub itself, not at the layout it inflates. After inflation
 * the stub leaves its parent and findViewById on this id no longer finds it, unless the inflated
 * layout reuses the id. A still-live cached reference, however, keeps returning the stub.
 */
fun Activity.getBuyOptionsStub(): ViewStub {
  val id = R.id.buy_options_stub
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  return (map[id]?.get() as? ViewStub ?: findViewById<ViewStub>(id).also {
    map[id] = WeakReference(it)
  }) as ViewStub
}

fun Activity.getDowngradeCard(): CardView {
  val id = R.id.downgrade
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  // The elvis operator falls back only on null. A live cached view is therefore returned even if
  // it has since been detached from the activity's layout.
  return (map[id]?.get() as? CardView ?: findViewById<CardView>(id).also {
    map[id] = WeakReference(it)
  }) as CardView
}

fun Activity.getDowngradeContainer(): LinearLayout {
  val id = R.id.downgradeContainer
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  return (map[id]?.get() as? LinearLayout ?: findViewById<LinearLayout>(id).also {
    map[id] = WeakReference(it)
  }) as LinearLayout
}

fun Activity.getDowngradeText(): TextView {
  val id = R.id.downgrade_text
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  return (map[id]?.get() as? TextView ?: findViewById<TextView>(id).also {
    map[id] = WeakReference(it)
  }) as TextView
}

fun Activity.getFaqList(): RecyclerView {
  val id = R.id.faqList
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  // The FAQ list and the benefit list are both RecyclerView but use different ids. Each gets its
  // own slot, so neither overwrites the other.
  return (map[id]?.get() as? RecyclerView ?: findViewById<RecyclerView>(id).also {
    map[id] = WeakReference(it)
  }) as RecyclerView
}

fun Activity.getHeadlineView(): TextView {
  val id = R.id.headlineView
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  return (map[id]?.get() as? TextView ?: findViewById<TextView>(id).also {
    map[id] = WeakReference(it)
  }) as TextView
}

/**
 * For example, calling getPriceView and then getSubtitleView on one activity fills the same map
 * with entries for R.id.price and R.id.subtitle. A repeated getPriceView then hits the first entry
 * without a lookup.
 */
fun Activity.getPriceView(): TextView {
  val id = R.id.price
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  return (map[id]?.get() as? TextView ?: findViewById<TextView>(id).also {
    map[id] = WeakReference(it)
  }) as TextView
}

fun Activity.getSubtitleView(): TextView {
  val id = R.id.subtitle
  val key = ViewReferenceCache.keyFor(this)
  val map = ViewReferenceCache.viewCache.get(key)
    ?: mutableMapOf<Int, WeakReference<View>>().also { ViewReferenceCache.viewCache.put(key, it) }
  // None of these getters removes an entry or a map. A dead reference stays in place until the
  // next call for its id replaces it.
  return (map[id]?.get() as? TextView ?: findViewById<TextView>(id).also {
    map[id] = WeakReference(it)
  }) as TextView
}
