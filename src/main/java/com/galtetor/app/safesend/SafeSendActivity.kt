/*
 * Shows the safe-send screen for the ids passed in through createIntent and lets SafeSendPresenter
 * drive it through the LinkListener callbacks. The presenter is built from the "ids" argument and
 * a cache directory. It then calls either openLink, which turns the share button into a send
 * action, or dismiss, which turns it into a close button. Sharing reports the send, tracks an
 * analytics event, closes this screen and opens the system share chooser with the link text.
 */
package com.galtetor.app.safesend

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.galtetor.app.App
import com.galtetor.app.base.mvp.BasePresenterPrivateActivity
import com.galtetor.app.base.view.PrivateActivity
import java.util.ArrayList
import unnamed.AnalyticsEvents
import unnamed.LayoutIds
import unnamed.LinkListener
import unnamed.ResourceIds
import unnamed.SafeSendPresenter
import unnamed.cancel_button
import unnamed.close_button
import unnamed.done_action_button
import unnamed.share_button
import unnamed.title_text

class SafeSendActivity: BasePresenterPrivateActivity<LinkListener, SafeSendPresenter>(), LinkListener {

    override fun getLayoutId() = LayoutIds.activity_safe_send

    /**
     * Reuses the title, cancel and share views for the dismissed state, so the share button only
     * finishes the activity.
     */
    override fun dismiss() {
        title_text.setText(ResourceIds.safe_send_dismiss_title)
        cancel_button.setText(ResourceIds.safe_send_dismiss_message)
        done_action_button.visibility = View.GONE
        share_button.setText(ResourceIds.dismiss_button)
        share_button.isEnabled = true
        share_button.setOnClickListener { finish() }
    }

    override fun openLink(link: String) {
        title_text.setText(ResourceIds.safe_send_link_ready_title)
        done_action_button.visibility = View.GONE
        share_button.isEnabled = true
        share_button.setOnClickListener { view ->
            presenter.reportSend()
            App.appConfig.trackEvent(AnalyticsEvents.shareSafesend)

            finish()
            startActivity(Intent.createChooser(Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, buildShareText(link))
            }, getString(ResourceIds.safe_send_share_chooser_title)))
            PrivateActivity.requestForceUnlock()
        }
    }

    /**
     * Produces the localized prefix, a colon and the link, for example "prefix: link".
     */
    private fun buildShareText(link: String): String = "${getString(ResourceIds.safe_send_share_text_prefix)}: $link"

    /**
     * The "ids" key must match the one written in createIntent. When external storage is
     * unavailable, externalCacheDir is null and the internal cacheDir is used.
     */
    override fun createPresenter() = SafeSendPresenter(
            ids = getArgument("ids") as List<String>,
            cacheDir = externalCacheDir ?: cacheDir)

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        close_button.setOnClickListener { finish() }
    }

    companion object {
        /**
         * The ids must be an ArrayList because putStringArrayListExtra requires one; they are read
         * back under the same "ids" key.
         */
        fun createIntent(context: Context, ids: ArrayList<String>): Intent {
            return Intent(context, SafeSendActivity::class.java).apply {
                putStringArrayListExtra("ids", ids)
            }
        }
    }
}
