/*
 * Read-only property delegates that look up a key on every read, from preferences, a Conductor
 * controller's args, or an activity's arguments, so no value is cached.
 */
package unnamed

import com.bluelinelabs.conductor.Controller
import com.galtetor.app.base.view.ThemedActivity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

inline fun <T> Preferences.preference(key: String)
    = object : ReadOnlyProperty<BaseDialogFragment, T> {
        // Reads from the Preferences receiver captured when the delegate was created and ignores
        // thisRef, the owning fragment.
        override fun getValue(thisRef: BaseDialogFragment, property: KProperty<*>): T
            = this@preference.get(key)
    }

@Suppress("UNCHECKED_CAST")
inline fun <T> Controller.routerArgument(key: String)
        = object : ReadOnlyProperty<Controller, T> {
    // Because T is erased, the cast is not checked here, and a mismatched type fails only where
    // the value is used.
    override fun getValue(thisRef: Controller, property: KProperty<*>): T
            = this@routerArgument.args.get(key) as T
}

inline fun <T> ThemedActivity.activityArgument(key: String)
        = object : ReadOnlyProperty<ThemedActivity, T> {
    override fun getValue(thisRef: ThemedActivity, property: KProperty<*>): T
            = this@activityArgument.getArgument(key)
}

inline fun <T> ThemedActivity.activityArgumentWithDefault(key: String, default: T)
        = object : ReadOnlyProperty<ThemedActivity, T?> {
    override fun getValue(thisRef: ThemedActivity, property: KProperty<*>): T?
        = this@activityArgumentWithDefault.getArgumentOrDefault(key, default)
}
