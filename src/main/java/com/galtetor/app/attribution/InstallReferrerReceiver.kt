/*
 * Receives the Play Store install referrer broadcast, splits its referrer string into URL-decoded
 * key/value pairs and reads the utm source, medium and term. When the source is a sharing invite,
 * the term is stored as the invitation code on the account manifest. Every referrer that gets this
 * far is logged and sent to analytics.
 */
package com.galtetor.app.attribution

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galtetor.app.App
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import unnamed.AccountManifest
import unnamed.AnalyticsEvents
import unnamed.Logs

/**
 * Handle new install referrers.
 */
class InstallReferrerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (INSTALL_REFERRER != intent.action || intent.extras == null) {
            return
        }

        val extras = intent.extras

        if (extras == null) {
            return
        }

        val referrer = extras.getString("referrer") ?: return

        // Pieces without '=' are dropped, and limit 2 keeps any later '=' inside the value;
        // "utm_source=a&utm_term=x=y&junk" gives source "a" and term "x=y". A repeated key keeps
        // its last value.
        val tokens = referrer.split('&')
                .map { it.split('=', limit = 2) }
                .filter { it.size > 1 }
                .associate { urlDecode(it[0]) to urlDecode(it[1]) }

        val source = tokens["utm_source"] ?: "none"

        val medium = tokens["utm_medium"] ?: "none"

        val term = tokens["utm_term"] ?: "none"

        if (source == "sharing_invite") {
            App.accountStore.accountManifests.manifestV2Single().blockingGet()
                    .unsyncedRecord
                    .invitationCode = term
        }

        if (Logs.loggerCount() > 0)
            Logs.log(null, "Received install referral from $source via $medium for $term")

        App.analytics().trackPairs(
                AnalyticsEvents.installReferrer,
                "entire_referrer" to referrer,
                "source" to source,
                "medium" to medium,
                "terms" to term)
    }

    /**
     * Falls back to the raw text when the encoding is unknown or an escape is malformed, so one
     * bad token does not stop the parsing.
     */
    private fun urlDecode(s: String, encoding: String = "UTF-8"): String {
        return try {
            URLDecoder.decode(s, encoding)
        } catch (e: UnsupportedEncodingException) {
            s
        } catch (e: IllegalArgumentException) {
            s
        }
    }

    companion object {
        private const val INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER"
    }
}
