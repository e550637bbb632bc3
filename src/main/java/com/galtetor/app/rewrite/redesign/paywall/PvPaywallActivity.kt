/*
 * An abstract paywall screen that reads its launch extras, builds a PaywallPresenter from them and
 * implements the PlanView callbacks that presenter drives: feature rows, quota text, dialogs,
 * snackbars and purchase start. Themed subclasses supply the view binding, the snackbar anchor and
 * the features container. The Launcher companion picks the subclass from the config variant and
 * writes extras under the same keys the lazy fields read back. The dialog field holds the latest
 * tracked dialog, so each new error or skip dialog dismisses the previous one. quotaDescription is
 * filled only while showFeatures inflates the cloud row, so setPlanQuota has nothing to update
 * before that.
 */
package com.galtetor.app.rewrite.redesign.paywall

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.viewbinding.ViewBinding
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import com.galtetor.app.rewrite.redesign.paywall.impl.PvPaywallCalmActivity
import com.galtetor.app.rewrite.redesign.paywall.impl.PvPaywallShieldActivity
import java.text.NumberFormat
import java.util.Locale
import unnamed.AccountTier
import unnamed.AlertDialogBuilder
import unnamed.DimenResources2
import unnamed.FeatureBinding
import unnamed.MessageDialog
import unnamed.PaywallPresenter
import unnamed.PlanType
import unnamed.PreferenceStore
import unnamed.PlanView
import unnamed.PremiumFeature
import unnamed.PvPaywallPlan
import unnamed.ResourceIds
import unnamed.SnackbarBuilder
import unnamed.UpsellType
import unnamed.ViewIds
import unnamed.cancelable
import unnamed.display
import unnamed.dpToPx
import unnamed.layout
import unnamed.message
import unnamed.setVisible
import unnamed.title

/**
 * Acts as both the view and the presenter's host. Every value passed to the presenter comes from
 * the lazy fields below, so the intent extras are first read when createPresenter touches them.
 */
abstract class PvPaywallActivity : PvBasePresenterPrivateActivity<PlanView, PaywallPresenter>(), PlanView {

    /**
     * If the "config" extra is missing or of another type, the cast throws inside runCatching, so
     * the paywall falls back to the configured products instead of crashing.
     */
    private val config by lazy { kotlin.runCatching { intent.extras?.getParcelable<PvPaywallConfig>("config") as PvPaywallConfig }.getOrElse { PvPaywallConfig.fromProductConfiguration(App.accountStore.offerConfigManager()) } }
    /**
     * A missing extra yields the HARD name, and an unknown name makes valueOf throw inside
     * runCatching, which also falls back to HARD.
     */
    private val upsellType by lazy { kotlin.runCatching { UpsellType.valueOf(intent.extras?.getString("upsell-type") ?: UpsellType.HARD.name)}.getOrElse { UpsellType.HARD } }
    /**
     * The default-taking getString covers a missing key; the elvis covers an intent with no extras
     * bundle at all.
     */
    private val source by lazy { intent.extras?.getString("source", "none") ?: "none" }
    private val configContext by lazy { intent.extras?.getString("config_context", "none") ?: "none" }
    private val shouldConfirmSkipOffer by lazy { intent.extras?.getBoolean("should-confirm-skip-offer", false) ?: false }
    private val hasTrial by lazy { intent.extras?.getBoolean("has-trial", false) ?: false }
    private val hasInstallments by lazy { intent.extras?.getBoolean("has-installments", false) ?: false }
    /**
     * Uses the same fallback pattern as upsellType, so a missing or unknown tier name becomes
     * BASIC.
     */
    private val accountStatus by lazy { kotlin.runCatching { AccountTier.valueOf(intent.extras?.getString("account-status") ?: AccountTier.BASIC.name)}.getOrElse { AccountTier.BASIC } }

    /**
     * Holds the description view of the BIGGER_PRIVATE_CLOUD row. It stays null until showFeatures
     * has added that feature.
     */
    private var quotaDescription: TextView? = null
    /**
     * Only dialogs stored here are dismissed by later calls; the feature info dialogs from
     * showFeature and setQuotas are not stored.
     */
    private var dialog: Dialog? = null

    abstract val viewBinding: ViewBinding
    abstract val snackbarAnchor: View
    abstract val featuresContainer: LinearLayout

    override fun setPlanQuota(planQuota: Int) {
        // Locale.US fixes the grouping, so 10000 is shown as "10,000" whatever the device locale.
        val formattedPlanQuota = NumberFormat.getNumberInstance(Locale.US).format(planQuota)

        quotaDescription?.text = getString(ResourceIds.paywall_plan_quota_description, formattedPlanQuota)
    }

    override fun showSkipOfferDialog() {
        dialog?.dismiss()
        // Confirming calls presenter.restorePurchases; the negative button has no listener and
        // only closes the dialog.
        dialog = AlertDialogBuilder(this)
                .title(ResourceIds.paywall_skip_offer_title)
                .message(ResourceIds.paywall_skip_offer_message)
                .setNegativeButton(ResourceIds.cancel, null)
                .setPositiveButton(ResourceIds.paywall_skip_offer_confirm) { _, _ ->
                    presenter.restorePurchases()
                }
                .display()
    }

    override fun showFeature(feature: PremiumFeature) {
        // A feature without infoRes shows nothing when tapped.
        feature.infoRes?.let { AlertDialogBuilder(this).layout(it).cancelable(true).display() }
    }

    override fun showErrorDialog() {
        dialog?.dismiss()
        dialog = MessageDialog.Builder(this)
            .setTitle(ResourceIds.paywall_error_dialog_title)
            .setMessage(ResourceIds.paywall_error_dialog_message)
            .build()
            .show()
    }

    override fun showFeatures(features: List<PremiumFeature>) {
        // Clearing first means a repeated call replaces the rows instead of appending to them.
        featuresContainer.removeAllViews()
        features.forEachIndexed { index, feature ->
            val featureBinding = FeatureBinding.inflate(layoutInflater)
            featureBinding.icon.setImageResource(feature.iconRes)
            featureBinding.title.setText(feature.titleRes)
            featureBinding.description.setText(feature.descriptionRes)
            featureBinding.info.setVisible(feature.hasInfo)
            // Each row forwards taps to the presenter, which decides whether to call showFeature.
            featureBinding.root.setOnClickListener { presenter.onPremiumFeature(feature) }

            if (feature == PremiumFeature.BIGGER_PRIVATE_CLOUD) {
                quotaDescription = featureBinding.description
            }

            // Adds 6dp to the top padding of the first row: with a 16px dimension at density 2 the
            // result is 16 + 12 = 28px. A one-item list matches both this and the last-row branch.
            if (index == 0) {
                with (featureBinding.root) {
                    setPadding(paddingLeft, this@PvPaywallActivity.resources.getDimensionPixelSize(DimenResources2.paywall_feature_vertical_padding) + dpToPx(6f).toInt(), paddingRight, paddingBottom)
                }
            }

            // Mirrors the first-row case on the bottom edge, so the list gets the extra space at
            // both ends.
            if (index == features.size - 1) {
                with (featureBinding.root) {
                    setPadding(paddingLeft, paddingTop, paddingRight,
                        this@PvPaywallActivity.resources.getDimensionPixelSize(DimenResources2.paywall_feature_vertical_padding) + dpToPx(6f).toInt())
                }
            }


            featuresContainer.addView(featureBinding.root)
        }
    }

    override fun showErrorMessage(messageRes: Int) {
        dialog?.dismiss()
        dialog = AlertDialogBuilder(this)
            .title(ResourceIds.paywall_error_message_title)
            .message(messageRes)
            .setPositiveButton(ResourceIds.ok, null)
            .display()
    }

    override fun close() {
        finish()
    }

    /**
     * Inflates the cloud feature's info layout and fills in both quotas, each formatted as in
     * setPlanQuota. If the layout has no info_description view, the dialog is still shown with the
     * layout's own text.
     */
    override fun setQuotas(basicQuota: Int, premiumQuota: Int) {
        val feature = PremiumFeature.BIGGER_PRIVATE_CLOUD
        feature.infoRes?.let {
            val infoDialog = layoutInflater.inflate(it, null)
            val numberFormat = NumberFormat.getNumberInstance(Locale.US)
            val bq = numberFormat.format(basicQuota)
            val pq = numberFormat.format(premiumQuota)
            infoDialog.findViewById<TextView>(ViewIds.info_description)
                ?.text = this.getString(ResourceIds.paywall_quota_comparison, bq, pq)
            AlertDialogBuilder(this).setView(infoDialog).cancelable(true).display()
        }
    }

    override fun showPurchaseError() {
        dialog?.dismiss()
        dialog = MessageDialog.Builder(this)
            .setTitle(ResourceIds.paywall_purchase_error_title)
            .setMessage(ResourceIds.paywall_purchase_error_message)
            .build()
            .show()
    }

    /**
     * Dismisses any tracked dialog, then shows a snackbar anchored above snackbarAnchor with a
     * duration of 0, unlike the -1 used by showSnackbar.
     */
    override fun hideLabels() {
        dialog?.dismiss()
        SnackbarBuilder(viewBinding.root)
            .setAnchorView(snackbarAnchor)
            .setMessageRes(ResourceIds.paywall_hide_labels_message)
            .setDuration(0)
            .build()
            .show()
    }

    /**
     * Besides the intent-derived values, it passes the current account and several app-wide
     * managers taken from App.
     */
    override fun createPresenter(): PaywallPresenter {
        return PaywallPresenter(
            config,
            upsellType,
            source,
            configContext,
            shouldConfirmSkipOffer,
            hasTrial,
            hasInstallments,
            accountStatus,
            App.accountStore.accountRepository().account(),
            App.accountStore.timeKeeper,
            PreferenceStore(this),
            App.accountStore.billingManager(),
            App.appConfig,
            App.settings.connectivityObserver,
            App.accountStore.paymentManager()
        )
    }

    companion object Launcher {
        fun createLaunchIntent(
            context: Context,
            upsellType: UpsellType,
            accountStatus: AccountTier,
            source: String,
            reactivationCampaign: String?
        ): Intent {
            // Leaves the choice of config and extras to paywallManager; this overload writes no
            // extras itself.
            return App.settings.paywallManager.createPaywallIntent(context, upsellType, accountStatus, source, reactivationCampaign)
        }

        fun createConfigIntent(
            context: Context,
            config: PvPaywallConfig,
            upsellType: UpsellType,
            source: String,
            configContext: String,
            shouldConfirmSkipOffer: Boolean,
            hasTrial: Boolean,
            hasInstallments: Boolean,
            accountStatus: AccountTier
        ): Intent {
            // An exhaustive when over the variant, so each PaywallTheme value needs its own branch
            // naming the subclass to start.
            val activityClass: Class<out PvPaywallActivity> = when (config.variant) {
                PaywallTheme.CALM -> PvPaywallCalmActivity::class.java
                PaywallTheme.SHIELD -> PvPaywallShieldActivity::class.java
            }

            // These keys and value forms must match what the lazy fields read. The enums are
            // stored by name because the fields parse them back with valueOf.
            return Intent(context, activityClass).apply {
                putExtra("config", config)
                putExtra("upsell-type", upsellType.name)
                putExtra("source", source)
                putExtra("config_context", configContext)
                putExtra("should-confirm-skip-offer", shouldConfirmSkipOffer)
                putExtra("has-trial", hasTrial)
                putExtra("has-installments", hasInstallments)
                putExtra("account-status", accountStatus.name)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enabled from the start, so back presses never reach the default handling. The screen
        // closes only when the presenter calls close.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                presenter.onBackPressed()
            }
        })
    }

    override fun showSnackbar() {
        dialog?.dismiss()
        SnackbarBuilder(viewBinding.root)
            .setAnchorView(snackbarAnchor)
            .setMessageRes(ResourceIds.paywall_snackbar_message)
            .setDuration(-1)
            .build()
            .show()
    }

    /**
     * Passes this activity so the presenter can start the purchase for the plan's product and
     * offering.
     */
    override fun selectPlan(plan: PvPaywallPlan) {
        presenter.startPurchase(this, plan.product, plan.offering)
    }

    /**
     * Returns a title and subtitle for each plan type. OWNED_PREMIUM has no subtitle (null), and
     * BASIC and TRIAL share the upgrade subtitle.
     */
    fun labelsFor(labelMode: PlanType): Pair<CharSequence, CharSequence?> {
        return when (labelMode) {
            PlanType.EXPIRED_PREMIUM -> getText(ResourceIds.paywall_expired_premium_title) to getText(ResourceIds.paywall_expired_premium_subtitle)
            PlanType.EXPIRED_COMPLIMENTARY -> getText(ResourceIds.paywall_expired_complimentary_title) to getText(ResourceIds.paywall_expired_complimentary_subtitle)
            PlanType.OWNED_PREMIUM -> getText(ResourceIds.paywall_owned_premium_title) to null
            PlanType.BASIC -> getText(ResourceIds.paywall_basic_title) to getText(ResourceIds.paywall_upgrade_subtitle)
            PlanType.TRIAL -> getText(ResourceIds.paywall_trial_title) to getText(ResourceIds.paywall_upgrade_subtitle)
        }
    }
}
