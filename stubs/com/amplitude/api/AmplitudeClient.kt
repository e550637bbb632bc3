/*
 * Stand-in for the Amplitude Android SDK's client (not served by the registry): a plain analytics
 * client that keeps the events and user properties it is given and writes them to the log when it
 * uploads. It talks to no server.
 */
package com.amplitude.api

import android.app.Application
import android.content.Context
import android.util.Log
import org.json.JSONObject

open class AmplitudeClient {
    private val pending = mutableListOf<Pair<String, JSONObject?>>()
    private val userProperties = JSONObject()

    fun initialize(context: Context, apiKey: String): AmplitudeClient = this
    fun enableForegroundTracking(app: Application): AmplitudeClient = this
    fun trackSessionEvents(track: Boolean): AmplitudeClient = this

    @Synchronized fun logEvent(eventType: String, eventProperties: JSONObject?) {
        pending += eventType to eventProperties
    }

    @Synchronized fun setUserProperties(properties: JSONObject) {
        properties.keys().forEach { userProperties.put(it, properties.get(it)) }
    }

    @Synchronized fun setUserId(userId: String?) {
        userProperties.put("user_id", userId)
    }

    @Synchronized fun identify(identify: Identify) = identify.applyTo(userProperties)

    /** Writes the pending events to the log and forgets them. */
    @Synchronized fun uploadEvents() {
        pending.forEach { (name, props) -> Log.d("Amplitude", "event $name $props") }
        pending.clear()
    }
}
