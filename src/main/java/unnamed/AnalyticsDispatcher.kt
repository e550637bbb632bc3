/*
 * Fans analytics calls out to a set of collectors, each keyed by its provider id. Events reach
 * only the collectors that the event itself lists, and every event alias ends in dispatchEvent.
 * User properties, login and signup results and flushes go to every collector. Events flagged to
 * show a toast are also pushed to the optional debug relay with their properties. Separately,
 * WorkManager jobs run AnalyticsWorker once, or every hour.
 */
package unnamed

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.galtetor.app.App
import com.galtetor.core.analytics.AnalyticsWorker
import com.jakewharton.rxrelay2.Relay
import java.util.concurrent.TimeUnit

open class AnalyticsDispatcher(
        collectorInstances: Set<AnalyticsTracker2>,
        private val analyticsDebugRelay: Relay<Pair<String, Map<String, Any?>?>>?

) : AnalyticsTracker3 {

    /**
     * Collectors are indexed by their id. If two share an id, associateBy keeps the last one, and
     * the other receives nothing, not even the broadcast calls, since those iterate this map's
     * values.
     */
    private val collectorsById: Map<AnalyticsProvider, AnalyticsTracker2> = collectorInstances.associateBy { it.id }

    override fun incrementUserProperty(property: String, increment: Int) {
        Logger.error("increment user property: key=$property increment=$increment")
        collectorsById.values.forEach {
            it.incrementCounter(property, increment)
        }
    }

    override fun trackLogin(successful: Boolean, errorCode: Int?, errorClass: String?, errorMessage: String?) {
        Logger.error("Track login: successful: $successful")
        collectorsById.values.forEach {
            it.trackResult(successful, errorCode, errorClass, errorMessage)
        }
    }

    override fun trackEvent(event: AnalyticsEvent, vararg props: Pair<String, Any?>) {
        // No pairs becomes null rather than an empty map. With a repeated key the later pair wins,
        // so ("a" to 1, "a" to 2) sends {a=2}.
        dispatchEvent(event, if (props.isEmpty()) null else mapOf(*props))
    }

    open fun addUserProperty(key: String, value: Any) {
        Logger.error("add user property: key=$key value=$value")
        collectorsById.values.forEach {
            it.setProperty(key, value)
        }
    }

    open fun flushPending() {
        Logger.error("Flushing pending analytics events")
        collectorsById.values.forEach {
            it.flush()
        }
    }

    open fun setUserPropertyArray(property: String, values: List<String>) {
        Logger.error("set user property array: property=$property values=$values")
        collectorsById.values.forEach {
            it.setPropertyValues(property, values)
        }
    }

    open fun trackEventSimple(event: AnalyticsEvent) {
        return dispatchEvent(event, null)
    }

    open fun dispatchEvent(event: AnalyticsEvent, properties: Map<String, Any?>?) {

        if (event.isShowToast) {
            // Only toast-flagged events reach the debug relay, and only when one was given; it
            // gets the event name and the same properties, which may be null.
            analyticsDebugRelay?.accept(Pair(event.eventName, properties))
        }

        Logger.error("Track event: ${event.eventName} with properties $properties to collectors ${event.collectors}")

        // Unlike the broadcast methods, this calls only the collectors the event names; a named id
        // with no registered collector is skipped without error.
        event.collectors.forEach {
            collectorsById[it]?.trackEvent(event, properties)
        }
    }

    fun trackSignup(method: String, successful: Boolean, errorCode: Int?, errorClass: String?, errorMessage: String?) {
        Logger.error("Track signup: method: $method, successful: $successful")
        collectorsById.values.forEach {
            it.trackMethodResult(method, successful, errorCode, errorClass, errorMessage)
        }
    }

    /**
     * The other names the code sends events under: each takes the event with pairs or with a map.
     */
    fun track(event: AnalyticsEvent, vararg props: Pair<String, Any?>) = trackEvent(event, *props)
    /**
     * The map overloads bypass trackEvent, so an empty map is passed on as it is, while the vararg
     * overloads turn no pairs into null.
     */
    fun track(event: AnalyticsEvent, props: Map<String, Any?>?) = dispatchEvent(event, props)
    fun log(event: AnalyticsEvent, vararg props: Pair<String, Any?>) = trackEvent(event, *props)
    fun logEvent(event: AnalyticsEvent, vararg props: Pair<String, Any?>) = trackEvent(event, *props)
    fun logEvent(event: AnalyticsEvent, props: Map<String, Any?>?) = dispatchEvent(event, props)
    fun logEventWithParams(event: AnalyticsEvent, props: Map<String, Any?>?) = dispatchEvent(event, props)
    fun logEventWithProperties(event: AnalyticsEvent, vararg props: Pair<String, Any?>) = trackEvent(event, *props)
    fun logEventWithProperties(event: AnalyticsEvent, props: Map<String, Any?>?) = dispatchEvent(event, props)
    /**
     * Sends the event with null properties, the same as trackEvent with no pairs.
     */
    fun send(event: AnalyticsEvent) = trackEventSimple(event)
    fun sendWithAttribute(event: AnalyticsEvent, vararg props: Pair<String, Any?>) = trackEvent(event, *props)
    fun trackScreen(event: AnalyticsEvent) = trackEventSimple(event)
    fun trackPairs(event: AnalyticsEvent, vararg props: Pair<String, Any?>) = trackEvent(event, *props)
    fun trackWithPairs(event: AnalyticsEvent, vararg props: Pair<String, Any?>) = trackEvent(event, *props)
    fun trackWithParams(event: AnalyticsEvent, vararg props: Pair<String, Any?>) = trackEvent(event, *props)
    fun trackWithProperty(event: AnalyticsEvent, vararg props: Pair<String, Any?>) = trackEvent(event, *props)
    fun trackWithProperties(event: AnalyticsEvent, vararg props: Pair<String, Any?>) = trackEvent(event, *props)
    fun trackWithProperties(event: AnalyticsEvent, props: Map<String, Any?>?) = dispatchEvent(event, props)
    fun trackEventWithParams(event: AnalyticsEvent, vararg props: Pair<String, Any?>) = trackEvent(event, *props)
    fun trackEventWithProperties(event: AnalyticsEvent, vararg props: Pair<String, Any?>) = trackEvent(event, *props)
    fun trackEventWithProperties(event: AnalyticsEvent, props: Map<String, Any?>?) = dispatchEvent(event, props)
    fun trackWithMap(event: AnalyticsEvent, props: Map<String, Any?>?) = dispatchEvent(event, props)

    /** User properties under their other names. */
    fun setUserProperty(key: String, value: Any) = addUserProperty(key, value)
    /**
     * The Int is boxed and sent like any other property value to every collector.
     */
    fun setInt(key: String, value: Int) = addUserProperty(key, value)
    fun addUserPropertyList(property: String, values: List<String>) = setUserPropertyArray(property, values)

    /** Sends what the collectors hold now. */
    fun flushEvents() = flushPending()

    /**
     * Queues the periodic AnalyticsWorker that flushes the collectors; a worker already queued
     * stays.
     */
    fun requeueAnalyticsFlush() {
        // KEEP with the fixed unique name means repeated calls neither add a second hourly job nor
        // restart the schedule of the one already queued.
        WorkManager.getInstance(App.instance).enqueueUniquePeriodicWork("analytics-flush",
                ExistingPeriodicWorkPolicy.KEEP, PeriodicWorkRequestBuilder<AnalyticsWorker>(1, TimeUnit.HOURS).build())
    }

    /** Queues AnalyticsWorker once, to send what the collectors hold now. */
    fun flush() {
        // Each call enqueues a new request with no unique name, so several calls each run the
        // worker. flushEvents, by contrast, calls the collectors directly on the caller's thread.
        WorkManager.getInstance(App.instance).enqueue(OneTimeWorkRequestBuilder<AnalyticsWorker>().build())
    }

    /** Started with the app: queues the periodic flush. */
    fun start() = requeueAnalyticsFlush()
}
