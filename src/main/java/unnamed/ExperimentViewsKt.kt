/*
 * Extension functions that return this activity's experiment controls: one spinner, one switch and
 * three buttons. All five share one lookup. They find the map stored in ViewCache under this
 * activity's key, creating and registering it if absent. They then return the cached view if its
 * reference is still live and of the right type, or else look the view up by id and cache it.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.Switch
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

// Each view is looked up once per activity and kept in a weak per-activity cache.
fun Activity.cohortSpinner(): Spinner {
	val id = ViewIds.COHORT_SPINNER
	// Every function in this file builds the same key for the same activity, so all five views end
	// up in one shared map.
	val key = ViewCache.cacheKey(this)
	val views = ViewCache.cache().get(key)
		?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache().put(key, it) }
	// A cleared reference or a view of another type gives null here. That falls back to
	// requireViewById, which throws IllegalArgumentException when the id has no matching view, and
	// the found view replaces the stale entry.
	return views[id]?.get() as? Spinner
		?: requireViewById<Spinner>(id).also { views[id] = WeakReference(it) }
}

/**
 * Same steps as cohortSpinner, using ENABLED_SWITCH and Switch.
 */
fun Activity.experimentSwitch(): Switch {
	val id = ViewIds.ENABLED_SWITCH
	val key = ViewCache.cacheKey(this)
	val views = ViewCache.cache().get(key)
		?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache().put(key, it) }
	return views[id]?.get() as? Switch
		?: requireViewById<Switch>(id).also { views[id] = WeakReference(it) }
}

/**
 * Same steps as cohortSpinner, using COMPLETE_EXPERIMENT and Button.
 */
fun Activity.completeExperimentButton(): Button {
	val id = ViewIds.COMPLETE_EXPERIMENT
	val key = ViewCache.cacheKey(this)
	val views = ViewCache.cache().get(key)
		?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache().put(key, it) }
	return views[id]?.get() as? Button
		?: requireViewById<Button>(id).also { views[id] = WeakReference(it) }
}

fun Activity.resetExperimentButton(): Button {
	val id = ViewIds.RESET_EXPERIMENT
	val key = ViewCache.cacheKey(this)
	val views = ViewCache.cache().get(key)
		?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache().put(key, it) }
	return views[id]?.get() as? Button
		?: requireViewById<Button>(id).also { views[id] = WeakReference(it) }
}

/**
 * Same steps as cohortSpinner, using START_EXPERIMENT and Button.
 */
fun Activity.startExperimentButton(): Button {
	val id = ViewIds.START_EXPERIMENT
	val key = ViewCache.cacheKey(this)
	val views = ViewCache.cache().get(key)
		?: LinkedHashMap<Int, WeakReference<View>>().also { ViewCache.cache().put(key, it) }
	return views[id]?.get() as? Button
		?: requireViewById<Button>(id).also { views[id] = WeakReference(it) }
}
