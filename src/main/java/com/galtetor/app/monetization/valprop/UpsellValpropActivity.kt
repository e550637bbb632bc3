/*
 * Shows a paywall with lifetime, annual and monthly plans and acts as the PaywallView of a
 * LegacyPaywallPresenter, which is built from the "source" argument and the account tier. The
 * presenter calls the show*Plan methods to fill in each plan's price and click handler, or to hide
 * a plan whose details are null. Tapping a plan disables that plan's button and starts a purchase;
 * onPurchaseFinished turns all three buttons back on. setLoading and showState switch a progress
 * dialog and the loading and error containers. A completed sync hands off to UpsellActivity, and a
 * verified purchase shows a message dialog that leads to the main screen; both paths finish this
 * activity.
 */
package com.galtetor.app.monetization.valprop

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.annotation.StringRes
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.main.MainActivity
import com.galtetor.app.monetization.upsell.UpsellActivity
import com.galtetor.app.rewrite.redesign.main.PvMainActivity
import unnamed.AlertDialogs
import unnamed.AccountTier
import unnamed.BillingOffering
import unnamed.defaultScheme
import unnamed.vividScheme
import unnamed.LayoutIds
import unnamed.LegacyPaywallPresenter
import unnamed.PaywallView
import unnamed.PurchaseView
import unnamed.ResourceIds
import unnamed.SubscriptionDetails
import unnamed.SubscriptionSource
import unnamed.activityArgument
import unnamed.annualButton
import unnamed.annualPrice
import unnamed.annualPriceTotal
import unnamed.annualWrapper
import unnamed.asOffering
import unnamed.formatPricePerMonth
import unnamed.getStringFormatted
import unnamed.lifetimeButton
import unnamed.lifetimePrice
import unnamed.hide
import unnamed.show
import unnamed.visibleIf
import unnamed.monthlyButton
import unnamed.monthlyPrice
import unnamed.primaryButton
import unnamed.purchaseErrorContainer
import unnamed.purchaseLoadingContainer
import unnamed.secondaryButton

class UpsellValpropActivity : PrivateActivity(), PaywallView {

    override fun getLayoutId(): Int = LayoutIds.activity_upsell_valprop

    private val source: String by activityArgument("source")
    /**
     * Rebuilt with AccountTier.fromValue from the value that createIntent stores. It is lazy, so
     * the intent extras are read only on first use.
     */
    private val accountStatus: AccountTier by lazy { AccountTier.fromValue(getArgument(ARG_ACCOUNT_STATUS)) }

    /**
     * Holds the dialog from setLoading(true). It is null while no dialog is showing or when
     * showing one failed.
     */
    private var progressDialog: Dialog? = null

    /**
     * Built on first use. Only FREE_PREMIUM gets the trial value-prop events (vividScheme); every other tier uses
     * the default one.
     */
    val presenter: LegacyPaywallPresenter by lazy {
        val valpropInfo = if (accountStatus == AccountTier.FREE_PREMIUM)
            vividScheme
        else
            defaultScheme

        LegacyPaywallPresenter(this, this, source, valpropInfo)
    }

    companion object {
        private const val ARG_ACCOUNT_STATUS = "ARG_ACCOUNT_STATUS"

        /**
         * The extra keys must match the readers: "source" is read by activityArgument("source"),
         * and the tier is stored as its value under ARG_ACCOUNT_STATUS.
         */
        fun createIntent(context: Context, source: String, accountStatus: AccountTier): Intent {
            return Intent(context, UpsellValpropActivity::class.java).apply {
                putExtra(ARG_ACCOUNT_STATUS, accountStatus.value)
                putExtra("source", source)
            }
        }
    }

    override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()

        super.onCreate(savedInstance)

        // For example, source "premium_trial_expired" shows only primaryButton, and any other
        // source shows only secondaryButton. Both buttons call openUpgradeScreen, so only the
        // visible button differs.
        val isPreviouslyPremium = source == "premium_trial_expired" || source == "upsell_downgrader"
        primaryButton.visibleIf(isPreviouslyPremium)
        secondaryButton.visibleIf(!isPreviouslyPremium)

        secondaryButton.setOnClickListener { presenter.openUpgradeScreen() }
        primaryButton.setOnClickListener { presenter.openUpgradeScreen() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // onPause also calls presenter.onSuccess(), so closing the screen reaches it on the pause
        // and again here.
        presenter.onSuccess()
    }

    override fun onPause() {
        super.onPause()
        presenter.onSuccess()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate.
        presenter.onError()
    }

    override fun onBackPressed() {
        // super is not called, so Back does not close the activity itself; it only asks the
        // presenter to open the upgrade screen.
        presenter.openUpgradeScreen()
    }

    /**
     * requireViewById throws if the content frame is missing.
     */
    override val rootView: View
        get() = requireViewById(android.R.id.content)

    override fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            // A dialog is created only when none is showing, so repeated setLoading(true) calls
            // keep a single dialog. It is indeterminate and not cancelable.
            if (!(progressDialog?.isShowing == true)) {
                // Showing the dialog may fail; no dialog is kept then.
                progressDialog = runCatching {
                    ProgressDialog.show(this, getString(ResourceIds.purchase_progress_title), getString(ResourceIds.purchase_progress_message), true, false)
                }.getOrNull()
            }
        } else {
            AlertDialogs.dismissSafely(progressDialog)
            // Cleared so that the next setLoading(true) builds a fresh dialog.
            progressDialog = null
        }
    }

    override fun showLifetimePlan(
            product: SubscriptionSource,
            lifetimeDetails: BillingOffering?
    ) {
        if (lifetimeDetails != null) {
            lifetimePrice.text = lifetimeDetails.formattedPrice()

            lifetimeButton.setOnClickListener {
                // Disabled before the purchase starts so a second tap can't start a second
                // purchase. onPurchaseFinished() turns all three plan buttons back on.
                lifetimeButton.isEnabled = false
                presenter.startPurchase(product, lifetimeDetails)
            }
            lifetimeButton.show()
        } else {
            lifetimeButton.hide()
        }
    }

    override fun showAnnualPlan(product: SubscriptionSource, annualDetails: SubscriptionDetails?) {
        if (annualDetails != null) {
            // The large label shows a per-month figure, while annualPriceTotal shows the full
            // formatted price in the annual_total_price_format string.
            annualPrice.text = annualDetails.asOffering().formatPricePerMonth()
            annualPriceTotal.text = getStringFormatted(ResourceIds.annual_total_price_format, annualDetails.formattedPrice)

            annualButton.setOnClickListener {
                // Disabled so repeated taps start only one annual purchase until onPurchaseFinished()
                // runs.
                annualButton.isEnabled = false
                presenter.startPurchase(product, annualDetails)
            }
            annualWrapper.show()
        } else {
            // The whole wrapper is hidden, not just the button, so both annual price labels go
            // with it.
            annualWrapper.hide()
        }
    }

    override fun showMonthlyPlan(product: SubscriptionSource, monthlyDetails: SubscriptionDetails?) {
        if (monthlyDetails != null) {
            monthlyPrice.text = monthlyDetails.formattedPrice

            monthlyButton.setOnClickListener {
                // Disabled so repeated taps start only one monthly purchase until onPurchaseFinished()
                // runs.
                monthlyButton.isEnabled = false
                presenter.startPurchase(product, monthlyDetails)
            }
            monthlyButton.show()
        } else {
            monthlyButton.hide()
        }
    }

    override fun onPurchaseFinished() {
        annualButton.isEnabled = true
        monthlyButton.isEnabled = true
        lifetimeButton.isEnabled = true
    }

    override fun onSyncComplete() {
        // The same source and tier are passed on with true. finish() keeps Back from returning to
        // this paywall.
        startActivity(UpsellActivity.createIntent(this, source, accountStatus, true))
        finish()
    }

    override fun onPurchaseVerified() {
        AlertDialogs.showMessageDialog(this) { _ ->
            startActivity(if (App.rewrite.shouldUseRewrite("UpsellValpropActivity#onSuccessfulPayment")) {
                PvMainActivity.createMainIntent(this)
            } else {
                MainActivity.newIntent(this)
            })
            finish()
        }
    }

    override fun showDialog(@StringRes title: Int, @StringRes message: Int, finishAfterDismiss: Boolean) {
        // createTitleMessageDialog may return null. The button text and finish-on-dismiss are then skipped.
        AlertDialogs.createTitleMessageDialog(this, title, message)?.apply {
            // The positive button's text is replaced after the dialog is created. With
            // finishAfterDismiss, any dismissal finishes the activity.
            getButton(DialogInterface.BUTTON_POSITIVE).setText(ResourceIds.dialog_positive_button)
            if (finishAfterDismiss) {
                setOnDismissListener { finish() }
            }
        }
    }

    override fun showState(state: PurchaseView.State) {
        // At most one container is visible at a time, and READY hides both.
        when (state) {
            PurchaseView.State.LOADING -> {
                purchaseLoadingContainer.show()
                purchaseErrorContainer.hide()
            }
            PurchaseView.State.ERROR -> {
                purchaseErrorContainer.show()
                purchaseLoadingContainer.hide()
            }
            PurchaseView.State.READY -> {
                purchaseLoadingContainer.hide()
                purchaseErrorContainer.hide()
            }
        }
    }
}
