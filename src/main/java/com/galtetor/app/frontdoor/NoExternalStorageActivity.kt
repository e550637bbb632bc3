/*
 * Plain screen with no theme handling that locks the orientation to portrait, shows the
 * no-external-storage layout, and records one analytics event per creation.
 */
package com.galtetor.app.frontdoor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galtetor.app.App
import unnamed.AnalyticsEvents
import unnamed.DeviceUtils
import unnamed.LayoutIds

class NoExternalStorageActivity : Activity() {

    companion object NoExternalStorageIntents {
        fun createIntent(context: Context) = Intent(context, NoExternalStorageActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DeviceUtils.lockPortrait(this)
        setContentView(LayoutIds.no_external_storage)
        App.appConfig.trackEvent(AnalyticsEvents.viewNoExternalStorageActivity)
    }
}
