/*
 * Sends analytics to Amplitude through an AmplitudeClient. Counters and list values become
 * Identify operations, single properties become user properties, and events are logged with their
 * properties as JSON. Events marked as switchboard-controlled are dropped unless the switchboard's
 * optional-events flag is on, and they are sent whenever there is no switchboard. Method and
 * result tracking do nothing here. The Factory initializes the client before it builds the
 * tracker.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Application
import com.amplitude.api.AmplitudeClient
import com.amplitude.api.Identify
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AmplitudeTracker(
    private val client: AmplitudeClient,
    private val switchboard: SwitchboardConfigManager?
): AnalyticsTracker2 {

    override val id: AnalyticsProvider =
        AnalyticsProvider.AMPLITUDE

    override fun incrementCounter(property: String, increment: Int) {
        client.identify(Identify().add(property, increment))
    }

    override fun setProperty(property: String, value: Any) {
        try {
            client.setUserProperties(JSONObject().put(property, value))
        } catch (jsex: JSONException) {
            Logger.error(jsex, "Could not convert the user property to json: prop=%s, value=%s", property, value)
        }
    }

    @SuppressLint("CommitPrefEdits")
    override fun trackEvent(event: AnalyticsEvent, properties: Map<String, Any?>?) {
        // The flag defaults to false, so a controlled event is skipped when the flag is missing.
        if (event.isSwitchboardControlled && switchboard != null && !switchboard.getBooleanFlag(
                "analytics-optional-events", false)) {
            return
        }
        val propsJson = try {
            // A null or empty map sends the event without properties, and a map JSONObject cannot
            // convert is also sent as null.
            if (null != properties && !properties.isEmpty()) JSONObject(properties) else null
        } catch (ex: RuntimeException) {
            if (Logger.level() > 0) {
                Logger.info(ex, "Could not convert properties to JSON: props=$properties")
            }
            null
        }
        Logger.log(if (null == properties) "Event: ${event.eventName} is tracked" else
            "Event: ${event.eventName} with $properties is tracked")
        client.logEvent(event.eventName, propsJson)
    }

    /**
     * Method results are not tracked with Amplitude, so they are ignored.
     */
    override fun trackMethodResult(method: String, successful: Boolean, errorCode: Int?, errorClass: String?, errorMessage: String?) {
    }

    /**
     * Results are not tracked with Amplitude, so they are ignored.
     */
    override fun trackResult(successful: Boolean, errorCode: Int?, errorClass: String?, errorMessage: String?) {
    }

    override fun setPropertyValues(property: String, values: Collection<String>) {
        // All values go into one JSON array that is set as the property's value.
        client.identify(Identify().set(property, JSONArray(values)))
    }

    override fun flush() {
        client.uploadEvents()
    }

    companion object Factory {

        inline fun create(
            app: Application,
            client: AmplitudeClient,
            amplitudeToken: String,
            switchboard: SwitchboardConfigManager?,
            onFailedInitialization: (Throwable) -> Unit
        ): AmplitudeTracker {
            // Any exception from initialize or the chained setup calls goes to
            // onFailedInitialization, and the tracker still wraps the same client.
            return (runCatching {
                client.initialize(app.applicationContext, amplitudeToken)
                        .enableForegroundTracking(app)
                        .trackSessionEvents(true)
            }.onFailure { throwable ->
                onFailedInitialization(throwable)
            }.getOrNull() ?: client)
            .run {
                AmplitudeTracker(this, switchboard)
            }
        }
    }

}
