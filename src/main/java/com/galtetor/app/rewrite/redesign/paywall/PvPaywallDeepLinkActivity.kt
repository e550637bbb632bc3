/*
 * Screen launched from a link URI whose campaign, source and medium query parameters are handed to
 * a ReactivationPresenter along with the app's account, tracker and config objects. The presenter
 * drives the screen through the PaywallDeepLinkView callbacks. setLoading shows or hides the
 * progress indicator, and openFrontDoor swaps this screen for FrontDoorActivity. The toolbar's
 * navigation button is forwarded to the presenter as a dismiss.
 */
package com.galtetor.app.rewrite.redesign.paywall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.galtetor.app.App
import com.galtetor.app.frontdoor.FrontDoorActivity
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity
import com.safedk.android.utils.Logger
import unnamed.DeepLinkBinding
import unnamed.PaywallDeepLinkView
import unnamed.ReactivationPresenter
import unnamed.ViewUtils

class PvPaywallDeepLinkActivity : PvBasePresenterActivity<PaywallDeepLinkView, ReactivationPresenter>(),
    PaywallDeepLinkView {
    var loaded = false
    private lateinit var viewBinding: DeepLinkBinding
    /**
     * Read lazily, on first access in createPresenter. A missing intent, URI or parameter yields
     * null.
     */
    private val campaignParam = lazy { intent?.data?.getQueryParameter("campaign") }
    private val sourceParam = lazy { intent?.data?.getQueryParameter("source") }
    private val mediumParam = lazy { intent?.data?.getQueryParameter("medium") }

    val campaign: String? get() = campaignParam.value as String?
    val source: String? get() = sourceParam.value as String?
    val medium: String? get() = mediumParam.value as String?

    override fun createPresenter(): ReactivationPresenter {
        // Blocks the calling thread until the account stream emits its first value. If the stream
        // completes without emitting, firstOrError fails and blockingGet throws.
        val accountStore = App.accountStore.observeAccount().firstOrError().blockingGet()
        val paywallActivityTracker = App.settings.paywallActivityTracker
        val switchboard = App.requestConfig
        val analytics = App.appConfig
        return ReactivationPresenter(
            campaign,
            source,
            medium,
            accountStore,
            paywallActivityTracker,
            switchboard,
            analytics
        )
    }

    override fun openFrontDoor() {
        startActivityLogged(this, FrontDoorActivity.createIntent(this))
        // Finishing after the start removes this screen, so going back from the front door does
        // not return here.
        finish()
    }

    override fun setLoading(isLoading: Boolean) {
        ViewUtils.setVisible(viewBinding.progress, isLoading)
        ViewUtils.setVisible(viewBinding.progressLabel, isLoading)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before the presenter calls setLoading, since touching the
        // lateinit property earlier throws.
        viewBinding = DeepLinkBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        viewBinding.toolbar.setNavigationOnClickListener { onNavigationClicked(it) }
    }

    /**
     * Follows loaded, which starts false and is only changed from outside this class.
     */
    override val storagePermissionRequired: Boolean get() = loaded

    private fun onNavigationClicked(view: View) {
        presenter.onDismiss()
    }

    companion object {
        // Logs the launch before starting it; a null intent is ignored.
        @JvmStatic
        fun startActivityLogged(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // The log line is written even when the launch is skipped.
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
