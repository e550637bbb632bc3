/*
 * Shows an account hub screen whose status area is filled in by an AccountStatusPresenter built
 * from the current account, which reports back through the SignupListener callbacks this activity
 * implements. Each callback rewrites the headline, the crown icon and, in most cases, the upgrade
 * container, so the last callback received decides what the screen shows. onCreate wires five
 * buttons to companion helpers. Each helper records an analytics event before starting the target
 * activity. onResumeUnlocked records a hub view event each time it runs.
 */
package com.galtetor.app.hub

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.annotation.StringRes
import com.galtetor.app.App
import com.galtetor.app.base.mvp.BasePresenterSlidingPrivateActivity
import com.galtetor.app.help.HelpActivity
import com.galtetor.app.monetization.upsell.UpsellActivity
import com.galtetor.app.settings.about.AboutSettingsActivity
import com.galtetor.app.settings.account.AccountSettingsActivity
import com.galtetor.app.settings.main.MainSettingsActivity
import unnamed.AccountStatusPresenter
import unnamed.AnalyticsEvents
import unnamed.DrawableIds
import unnamed.LayoutIds
import unnamed.PluralRes
import unnamed.ResourceIds
import unnamed.SignupListener
import unnamed.ActivityViews4
import unnamed.getHtmlString
import unnamed.getQuantityHtml
import unnamed.toolbar

class AccountHubActivity : BasePresenterSlidingPrivateActivity<SignupListener, AccountStatusPresenter>(), SignupListener {

    /**
     * Puts the given string into the hub_status_headline template and renders it as HTML, so every
     * status callback that changes the headline goes through this one wrapper.
     */
    fun setHeadline(@StringRes resid: Int) {
        ActivityViews4.findAccountStatus(this).text = getHtmlString(ResourceIds.hub_status_headline, getString(resid))
    }

    /**
     * The email text is set in both branches. The divider and the unverified label are switched
     * together, so the divider never appears without the label.
     */
    override fun onEmailStatusChanged(email: String, verified: Boolean) {
        ActivityViews4.findUserEmail(this).text = email
        // the verification prompt is only shown while the email is unverified
        if (verified) {
            ActivityViews4.findUserEmailDivider(this).visibility = View.GONE
            ActivityViews4.findUserEmailUnverified(this).visibility = View.GONE
            // Returning here keeps the verified case from reaching the lines below, which would
            // make both views visible again.
            return
        }
        ActivityViews4.findUserEmailDivider(this).visibility = View.VISIBLE
        ActivityViews4.findUserEmailUnverified(this).visibility = View.VISIBLE
    }

    /**
     * Hides the upgrade offer and shows the premium crown with the payment-changed headline.
     */
    override fun onContinue() {
        ActivityViews4.findUpgradeContainer(this).visibility = View.GONE
        setHeadline(ResourceIds.hub_heading_payment_changed)
        ActivityViews4.findAccountStatusCrown(this).setImageResource(DrawableIds.ic_status_crown_premium)
    }

    override fun getLayoutId(): Int {
        return LayoutIds.activity_account_hub
    }

    override fun onResumeUnlocked() {
        super.onResumeUnlocked()
        App.appConfig.track(AnalyticsEvents.hubView)
    }

    /**
     * Shows the upgrade container and sets its description back to the fixed hub_description text.
     * This replaces any day-count text left by onTrialDaysRemaining. The crown is switched to the
     * non-premium image.
     */
    override fun onBack() {
        ActivityViews4.findUpgradeContainer(this).visibility = View.VISIBLE
        ActivityViews4.findUpgradeDescription(this).setText(ResourceIds.hub_description)
        setHeadline(ResourceIds.hub_heading_payment_failed)
        ActivityViews4.findAccountStatusCrown(this).setImageResource(DrawableIds.ic_status_crown_notpremium)
    }

    override fun onCreate(savedInstance: Bundle?) {
        // Edge-to-edge is enabled before super.onCreate runs.
        enableEdgeToEdge()
        super.onCreate(savedInstance)

        val toolbar = this.toolbar
        setSupportActionBar(toolbar)
        toolbar.setTitle(ResourceIds.hub)

        setupToolbar(toolbar)

        // Each listener passes this activity to a companion helper, which launches the next screen
        // from it.
        ActivityViews4.findButtonUpgrade(this).setOnClickListener { view -> openUpsell(this@AccountHubActivity, view) }
        ActivityViews4.findButtonManageAccount(this).setOnClickListener { view -> openAccountSettings(this@AccountHubActivity, view) }
        ActivityViews4.findButtonSettings(this).setOnClickListener { view -> openMainSettings(this@AccountHubActivity, view) }
        ActivityViews4.findButtonHelp(this).setOnClickListener { view -> openHelp(this@AccountHubActivity, view) }
        ActivityViews4.findButtonAbout(this).setOnClickListener { view -> openAbout(this@AccountHubActivity, view) }
    }

    /**
     * A null, empty or whitespace-only name hides the username view entirely. Any other name is
     * shown as given.
     */
    override fun onNameEntered(name: String?, id: String) {
        val view = ActivityViews4.findUsername(this)
        if (name != null && !name.isBlank()) {
            view.visibility = View.VISIBLE
            view.text = name
            return
        }
        view.visibility = View.GONE
    }

    override fun onTrialDaysRemaining(daysRemaining: Int) {
        ActivityViews4.findUpgradeContainer(this).visibility = View.VISIBLE
        // daysRemaining is passed twice: once to pick the plural form and once as the format
        // argument. For example, 1 selects the singular form and fills in 1, while 5 selects the
        // plural form and fills in 5.
        ActivityViews4.findUpgradeDescription(this).text = resources.getQuantityHtml(PluralRes.hub_trial_days_remaining, daysRemaining, daysRemaining)
        setHeadline(ResourceIds.hub_heading_countdown)
        ActivityViews4.findAccountStatusCrown(this).setImageResource(DrawableIds.ic_status_crown_premium)
    }

    /**
     * The presenter receives the account returned by the account store's manager when the activity
     * asks for its presenter.
     */
    override fun createPresenter(): AccountStatusPresenter {
        return AccountStatusPresenter(App.accountStore.accountManager().account())
    }

    /**
     * Hides the upgrade offer and shows the premium crown, but uses the link-email headline
     * instead of the payment-changed one.
     */
    override fun onCancel() {
        ActivityViews4.findUpgradeContainer(this).visibility = View.GONE
        setHeadline(ResourceIds.hub_heading_link_email)
        ActivityViews4.findAccountStatusCrown(this).setImageResource(DrawableIds.ic_status_crown_premium)
    }

    companion object {

        fun newIntent(context: Context): Intent {
            return Intent(context, AccountHubActivity::class.java)
        }

        /**
         * Each open helper below first tracks its own click event and then starts its activity.
         */
        fun openHelp(activity: AccountHubActivity, view: View) {
            App.appConfig.track(AnalyticsEvents.hubHelpClick)
            activity.startActivity(HelpActivity.createIntent(activity))
        }

        fun openAbout(activity: AccountHubActivity, view: View) {
            App.appConfig.track(AnalyticsEvents.hubInfoClick)
            activity.startActivity(AboutSettingsActivity.newIntent(activity))
        }

        fun openUpsell(activity: AccountHubActivity, view: View) {
            App.appConfig.track(AnalyticsEvents.hubUpgradeClick)
            // "hub_settings" is passed to the upsell intent as its source string.
            activity.startActivity(UpsellActivity.createDefaultIntent(activity, "hub_settings"))
        }

        fun openAccountSettings(activity: AccountHubActivity, view: View) {
            App.appConfig.track(AnalyticsEvents.hubAccountClick)
            activity.startActivity(AccountSettingsActivity.createIntent(activity))
        }

        fun openMainSettings(activity: AccountHubActivity, view: View) {
            App.appConfig.track(AnalyticsEvents.hubSettingsClick)
            activity.startActivity(MainSettingsActivity.createIntent(activity))
        }
    }
}
