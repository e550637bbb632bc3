/*
 * Shows a help article in a web view, loading the url passed in the intent and logging a view
 * event tagged with the article key. Unless isRated reports the key as already rated, a yes/no
 * feedback prompt appears; either answer logs a feedback event with the key, locale and answer,
 * shows a thank-you toast and calls markRated for the key. Back first walks the web view's
 * history, while the up arrow leaves the screen directly.
 */
package com.galtetor.app.help

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast

import com.galtetor.app.App
import com.galtetor.app.web.WebActivity

import unnamed.AnalyticsEvents
import unnamed.FeedbackPrompt
import unnamed.ResourceIds
import unnamed.activityArgument
import unnamed.getLocale
import unnamed.isRated
import unnamed.markRated
import unnamed.toolbar
import unnamed.webview

class FaqActivity : WebActivity() {
    /**
     * Read from the "key" extra that createIntent sets; it identifies the article in events and in
     * the rated check.
     */
    private val key: String by activityArgument("key")
    /**
     * Filled from the current locale's language in init, before any feedback can be sent.
     */
    var locale: String = ""

    override fun init() {
        toolbar.setTitle(ResourceIds.faq_title)
        webview.settings.allowFileAccess = true
        webview.loadUrl(getArgument<String>("url"))
        locale = getLocale().language
        App.CONFIG.logEvent(AnalyticsEvents.helpFaqView, "file" to key)

        if (!isRated(this, key)) {
            FeedbackPrompt.create(this,
                { onYesClicked(this, it) },
                { onNoClicked(this, it) })
                .show()
        }
    }

    /**
     * Back steps through pages visited inside the web view before leaving the screen.
     */
    override fun onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The up arrow skips the web history and leaves the screen at once.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onBackPressed()
        return true
    }

    fun showThanksToast() {
        Toast.makeText(this, ResourceIds.feedback_toast, Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds a fresh map on each call, so each answer handler can add its "val" entry without
     * affecting the other.
     */
    fun buildFeedbackParams(): MutableMap<String, String> {
        return mutableMapOf("file" to key, "locale" to locale)
    }

    companion object {
        fun createIntent(context: Context, title: String, url: String, key: String): Intent {
            val intent = Intent(context, FaqActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            intent.putExtra("key", key)

            return intent
        }

        /**
         * Both handlers call markRated, which is what init's isRated check consults before showing
         * the prompt.
         */
        fun onYesClicked(activity: FaqActivity, view: View) {
            val params = activity.buildFeedbackParams().apply { put("val", "yes") }
            App.CONFIG.logEvent(AnalyticsEvents.helpFaqFeedback, params)
            activity.showThanksToast()
            markRated(activity, activity.key)
        }

        fun onNoClicked(activity: FaqActivity, view: View) {
            val params = activity.buildFeedbackParams().apply { put("val", "no") }
            App.CONFIG.logEvent(AnalyticsEvents.helpFaqFeedback, params)
            activity.showThanksToast()
            markRated(activity, activity.key)
        }
    }
}
