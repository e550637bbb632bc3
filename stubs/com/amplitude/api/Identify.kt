/*
 * Stand-in for the Amplitude Android SDK's Identify (not served by the registry): a list of
 * user-property operations that AmplitudeClient.identify applies to its user properties.
 */
package com.amplitude.api

import org.json.JSONObject

class Identify {
    private val operations = mutableListOf<(JSONObject) -> Unit>()

    fun add(property: String, value: Int): Identify = apply {
        operations += { it.put(property, it.optInt(property) + value) }
    }

    fun set(property: String, value: Any): Identify = apply {
        operations += { it.put(property, value) }
    }

    internal fun applyTo(properties: JSONObject) = operations.forEach { it(properties) }
}
