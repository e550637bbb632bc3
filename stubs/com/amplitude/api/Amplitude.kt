/*
 * Stand-in for the Amplitude Android SDK's entry point (not served by the registry): one shared
 * AmplitudeClient for the app.
 */
package com.amplitude.api

object Amplitude {
    private val instance = AmplitudeClient()

    @JvmStatic fun getInstance(): AmplitudeClient = instance
}
