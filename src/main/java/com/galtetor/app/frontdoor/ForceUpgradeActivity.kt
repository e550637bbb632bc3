/*
 * Shows a blocking upgrade screen whose button sends the user to the app's Play Store listing. On
 * creation it also refreshes the remote config in the background, and each time the screen resumes
 * it records a view event.
 */
package com.galtetor.app.frontdoor

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import com.galtetor.app.App
import com.galtetor.app.base.view.ThemedActivity
import unnamed.AnalyticsEvents
import unnamed.LayoutIds
import unnamed.Logger2
import unnamed.PlayStoreLauncher
import unnamed.Schedulers2
import unnamed.StringRes2
import unnamed.findCachedButton

class ForceUpgradeActivity : ThemedActivity() {

    companion object ForceUpgradeIntents {
        fun createIntent(context: Context) = Intent(context, ForceUpgradeActivity::class.java)
    }

    private fun launchPlayStore(activity: Activity, view: View) {
        // If no installed app can handle the store request, ActivityNotFoundException is thrown.
        // The error is logged and a long toast is shown instead, so tapping the button never
        // crashes the screen.
        try {
            PlayStoreLauncher.openPlayStore(activity, "com.example.photovault", "force-upgrade")
        } catch (ex: ActivityNotFoundException) {
            Logger2.logError(ex, "Failed to launch the Play Store; what strange device are we on?")
            Toast.makeText(activity, StringRes2.migration_toast, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstance: Bundle?) {
        this.enableEdgeToEdge()
        super.onCreate(savedInstance)
        setContentView(LayoutIds.force_upgrade)
        // This is a fire-and-forget refresh. Work runs on the background scheduler, and
        // onErrorComplete turns any failure into completion, so a failed fetch neither crashes the
        // screen nor holds it up. The subscription is not kept, so it is not cancelled with the
        // activity.
        App.requestConfig.fetchConfig().subscribeOn(Schedulers2.background()).onErrorComplete().subscribe()

        findCachedButton().setOnClickListener { view -> launchPlayStore(this, view) }
    }

    override fun onResume() {
        super.onResume()
        // The event is in onResume, so it is sent again each time the screen comes back to the
        // foreground, not once per creation.
        App.appConfig.trackEvent(AnalyticsEvents.forceUpdateActivityView)
    }
}
