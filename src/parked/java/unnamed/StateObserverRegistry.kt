/*
 * Sends state events to registered observers held in a copy-on-write list. Dispatch iterates a
 * snapshot, so adding or removing an observer during dispatch affects only later events.
 */
package unnamed

import com.bugsnag.android.StateEvent
import java.util.concurrent.CopyOnWriteArrayList

open class StateObserverRegistry {
    internal val observers = CopyOnWriteArrayList<StateObserver>()

    fun addObserver(observer: StateObserver) {
        // addIfAbsent keeps the same observer from being registered twice.
        observers.addIfAbsent(observer)
    }

    fun removeObserver(observer: StateObserver) {
        observers.remove(observer)
    }

    fun updateState(event: StateEvent) {
        if (observers.isEmpty()) return
        observers.forEach { it.onStateChange(event) }
    }

    /**
     * Builds the event only when at least one observer is registered, so an empty registry never
     * pays for it.
     */
    internal fun updateState(provider: () -> StateEvent) {
        if (observers.isEmpty()) return
        val event = provider()
        observers.forEach { it.onStateChange(event) }
    }

}
