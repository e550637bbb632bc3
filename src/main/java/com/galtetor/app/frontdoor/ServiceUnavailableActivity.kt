/*
 * Portrait-locked screen that shows the service-unavailable layout and records an event on
 * creation. It finishes itself as soon as it is paused.
 */
package com.galtetor.app.frontdoor

import android.app.Activity
import android.os.Bundle
import com.galtetor.app.App
import unnamed.AnalyticsEvents
import unnamed.DeviceUtils
import unnamed.LayoutIds

class ServiceUnavailableActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DeviceUtils.lockPortrait(this)
        setContentView(LayoutIds.service_unavailable)
        App.appConfig.trackEvent(AnalyticsEvents.serviceUnavailable)
    }

    override fun onPause() {
        super.onPause()
        // Finishing on pause means leaving the screen, even briefly, removes it.
        finish()
    }

}
