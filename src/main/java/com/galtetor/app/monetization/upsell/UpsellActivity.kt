/*
 * Shows an upsell screen whose behaviour is driven by a presenter chosen from the launch intent's
 * hard/soft flag and account tier. The activity is the presenter's view: the presenter calls back
 * into it to fill the banner, texts, plan buttons, FAQs, loading and error states. The activity
 * forwards user taps and lifecycle events to the presenter. Buying goes through
 * presenter.startPurchase, and the presenter later calls onPurchaseFinished or onPurchaseVerified.
 * In hard mode the back button is hidden and back goes home instead of returning. The companion
 * builds intents whose extras are the same keys read by the argument delegates.
 */
package com.galtetor.app.monetization.upsell

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.main.MainActivity
import com.galtetor.app.rewrite.redesign.main.PvMainActivity
import com.galtetor.app.rewrite.redesign.paywall.downgrade.PvDowngradeActivity
import unnamed.AccountTier
import unnamed.AlertDialogs
import unnamed.BillingOffering
import unnamed.BrowserStatsPresenter
import unnamed.darkScheme
import unnamed.defaultScheme
import unnamed.DensityUtils
import unnamed.EntryAdapter
import unnamed.ErrorLogger
import unnamed.FaqItem
import unnamed.Listener
import unnamed.PaymentSelectionPresenter
import unnamed.PremiumBenefitsView
import unnamed.PremiumPurchasePresenter
import unnamed.PremiumUpsellPresenter
import unnamed.ProDowngradePresenter
import unnamed.ProductDetails2
import unnamed.PurchaseScreenPresenter
import unnamed.PurchaseView
import unnamed.R
import unnamed.SubscriptionSource
import unnamed.UpsellFeature
import unnamed.activityArgument
import unnamed.activityArgumentWithDefault
import unnamed.annualButton
import unnamed.annualContainer
import unnamed.annualPriceText
import unnamed.annualSubtitleText
import unnamed.asOffering
import unnamed.createAndShowSafely
import unnamed.errorView
import unnamed.findBestValueMessage
import unnamed.findIconView
import unnamed.findInfoView
import unnamed.findTextView
import unnamed.findTitleView
import unnamed.formatPricePerMonth
import unnamed.answer
import unnamed.getBackButton
import unnamed.getBannerImage
import unnamed.getBenefitList
import unnamed.getBuyButton
import unnamed.getBuyFlipper
import unnamed.getBuyOptionsStub
import unnamed.getDowngradeCard
import unnamed.getDowngradeContainer
import unnamed.getDowngradeText
import unnamed.getFaqList
import unnamed.getHeadlineView
import unnamed.getPriceView
import unnamed.getQuantityHtml
import unnamed.question
import unnamed.getStringFormatted
import unnamed.getSubtitleView
import unnamed.hide
import unnamed.inflateLayout
import unnamed.unsafeLazy
import unnamed.lifetimeButton
import unnamed.lifetimePriceText
import unnamed.loadingView
import unnamed.monthlyButton
import unnamed.monthlyPriceText
import unnamed.newArguments
import unnamed.show

class UpsellActivity :  PrivateActivity(), PremiumBenefitsView, Listener {

    /**
     * Hard mode when the "hard-upsell" extra is absent; createIntent always writes it, so intents
     * from the companion decide it explicitly.
     */
    val hardUpsell: Boolean? by activityArgumentWithDefault("hard-upsell", true)
    private val source by activityArgument<String>("source")
    /**
     * Rebuilt from the Int written by createIntent via AccountTier.value.
     */
    private val accountTier by unsafeLazy {
        AccountTier.fromValue(getArgument<Int>("account-status"))
    }
    /**
     * Holds the progress dialog currently shown by setLoading, or null when none is open.
     */
    private var progressDialog: Dialog? = null

    /**
     * Built on first access, so onCreate's listeners and the presenter's callbacks share one
     * instance. Example: a hard intent with FREE_PREMIUM yields BrowserStatsPresenter with
     * defaultScheme, while a soft intent with PRO yields PremiumPurchasePresenter with the offer
     * object; tiers outside the listed five fall to the else branches.
     */
    val presenter: PaymentSelectionPresenter by unsafeLazy {
        // Only the hard branch uses upsellVariation and only the soft branch uses offer, but both
        // are resolved here from the same "UpsellView" rewrite flag.
        val upsellVariation = if (App.rewrite.shouldUseRewrite("UpsellView")) {
            App.settings.downgradeManager
        } else {
            App.session.sessionStore
        }
        val offer = if (App.rewrite.shouldUseRewrite("UpsellView")) {
            App.settings.upsellDowngrader
        } else {
            App.session.launchTracker
        }
        if (hardUpsell!!) {
            when (accountTier) {
            AccountTier.PRO,
            AccountTier.FREE_PRO,
            AccountTier.PREMIUM,
            AccountTier.PREMIUM_UNLIMITED,
            AccountTier.SHARED_PREMIUM ->
                    BrowserStatsPresenter(this, this, darkScheme,
                                         source, upsellVariation)
            AccountTier.FREE_PREMIUM ->
                BrowserStatsPresenter(this, this, defaultScheme,
                                         source, upsellVariation)
            else ->
                ProDowngradePresenter(this, this, source, upsellVariation)
            }
        } else {
            when (accountTier) {
            AccountTier.PRO,
            AccountTier.FREE_PRO,
            AccountTier.PREMIUM,
            AccountTier.PREMIUM_UNLIMITED,
            AccountTier.SHARED_PREMIUM ->
                PremiumPurchasePresenter(this, this, source, offer)
            AccountTier.FREE_PREMIUM ->
                PremiumUpsellPresenter(this, this, source, offer)
            else ->
                PurchaseScreenPresenter(this, this, source)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.c_upsell_premium_compact

    override fun isThemeChangeEnabled(): Boolean = false

    /**
     * Dark mode reuses the light theme, matching the disabled theme change above.
     */
    override fun getDarkThemeRes(): Int = getLightThemeRes()

    override val rootView: View get() = requireViewById(android.R.id.content)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so edge-to-edge is set up before the layout is attached.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // Swap the downgrade card's background color with its text color
        val cardBackgroundColor = getDowngradeCard().cardBackgroundColor
        val textColors = getDowngradeText().textColors
        getDowngradeCard().setCardBackgroundColor(textColors)
        getDowngradeText().setTextColor(cardBackgroundColor)
        getBuyOptionsStub().inflate()
        // Shows the flipper's second child (index 1) from the start.
        getBuyFlipper().displayedChild = 1

        getDowngradeCard().setOnClickListener {
            // The downgrade card is handled by the presenter rather than closing the activity
            // directly; the presenter may in turn call close().
            presenter.dismissView()
        }
        getBenefitList().apply {
            layoutManager = LinearLayoutManager(this@UpsellActivity, LinearLayoutManager.VERTICAL, false)
            // Nested scrolling is disabled so the list does not scroll separately from its parent.
            isNestedScrollingEnabled = false
            adapter = EntryAdapter<Any>().apply {
                registerType(UpsellFeature::class.java, R.layout.c_premium_upsell_property_row, 1, 0, 0, null) { any, view, _ ->
                    val item = any as UpsellFeature
                    view.findTitleView().setText(item.title)
                    view.findTextView().setText(item.description)
                    view.findIconView().setImageResource(item.icon)
                    view.findInfoView().visibility = if (item.hasInfo) View.VISIBLE else View.GONE
                    view.setOnClickListener {
                        presenter.onBenefitSelected(item)
                    }
                }
                // Every UpsellFeature value is listed, in enum order, regardless of tier or
                // presenter.
                setItems(UpsellFeature.values().toMutableList())
            }
        }
        getFaqList().apply {
            layoutManager = LinearLayoutManager(this@UpsellActivity, LinearLayoutManager.VERTICAL, false)
            isNestedScrollingEnabled = false
        }

        getBackButton().setOnClickListener {
            onBackPressed()
        }

        if (hardUpsell!!) {
            // Hard mode hides the back arrow; the system back is redirected in onBackPressed
            // instead.
            getBackButton().visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // The presenter receives onError on every resume, and onSuccess on both pause and destroy,
        // so onSuccess can arrive twice in a row when the activity is finishing.
        presenter.onError()
    }

    override fun onPause() {
        super.onPause()
        presenter.onSuccess()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onSuccess()
    }

    /**
     * The presenter's action callback simply closes the screen.
     */
    override fun onAction() {
        finish()
    }

    override fun onBackPressed() {
        if (hardUpsell!!) {
            // In hard mode back leaves the app for home instead of revealing whatever is below in
            // the stack.
            App.goHome()
        } else {
            super.onBackPressed()
        }
    }

    override fun setImageRes(@DrawableRes image: Int) {
        getBannerImage().setImageResource(image)
    }

    override fun setHeadlineRes(@StringRes headline: Int) {
        getHeadlineView().setText(headline)
    }

    override fun showSubheadRes(@StringRes subhead: Int) {
        getSubtitleView().setText(subhead)
    }

    override fun setSubhead(subhead: String) {
        getSubtitleView().text = subhead
    }

    /**
     * Only four features have a detail dialog; any other feature returns before a dialog is built,
     * so tapping it shows nothing.
     */
    override fun addBenefit(feature: UpsellFeature) {
        val view = when (feature) {
            UpsellFeature.USE_EVERY_FEATURE -> {
                val view = inflateLayout(R.layout.c_upsell_feature_best_value, null)
                // When this rewrite flag is on, the best-value message inside the dialog is
                // hidden.
                if (App.rewrite.shouldUseRewrite("UpsellActivity#showBenefitDetail")) {
                    view.findBestValueMessage().hide()
                }
                view
            }
            UpsellFeature.SPACE_SAVER -> inflateLayout(R.layout.c_upsell_feature_shared_space, null)
            UpsellFeature.BIGGER_PRIVATE_CLOUD -> inflateLayout(R.layout.c_upsell_feature_cloud_storage, null)
            UpsellFeature.TRASH_RECOVERY -> inflateLayout(R.layout.c_upsell_feature_trash_recovery, null)
            else -> return
        }
        // Cancelable, so a tap outside or back dismisses the detail dialog.
        AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(true)
                .createAndShowSafely()
    }

    /**
     * A null monthlyDetails means the plan is unavailable, so its button is hidden rather than
     * shown without a price.
     */
    override fun showMonthlyPlan(product: SubscriptionSource, monthlyDetails: ProductDetails2?) {
        if (monthlyDetails != null) {
            monthlyPriceText.text = monthlyDetails.formattedPrice
            monthlyButton.setOnClickListener {
                // Disabled on tap so a second tap cannot start a duplicate purchase.
                // onPurchaseFinished() re-enables all three plan buttons.
                monthlyButton.isEnabled = false
                presenter.startPurchase(product, monthlyDetails)
            }
            monthlyButton.show()
        } else {
            monthlyButton.hide()
        }
    }

    override fun showAnnualPlan(product: SubscriptionSource, annualDetails: ProductDetails2?) {
        if (annualDetails != null) {
            // The annual price is shown as a per-month figure, with the full yearly price placed
            // in the subtitle text.
            annualPriceText.text = annualDetails.asOffering().formatPricePerMonth()
            annualSubtitleText.text = getStringFormatted(R.string.plan_select_premium_annual_subtext, annualDetails.formattedPrice)
            annualButton.setOnClickListener {
                // Disabled on tap for the same duplicate-purchase reason as the monthly button.
                annualButton.isEnabled = false
                presenter.startPurchase(product, annualDetails)
            }
            annualContainer.show()
        } else {
            annualContainer.hide()
        }
    }

    /**
     * The lifetime offer arrives as a BillingOffering, so its price comes from formattedPrice()
     * rather than a property.
     */
    override fun showLifetimePlan(product: SubscriptionSource, lifetimeDetails: BillingOffering?) {
        if (lifetimeDetails != null) {
            lifetimePriceText.text = lifetimeDetails.formattedPrice()
            lifetimeButton.setOnClickListener {
                lifetimeButton.isEnabled = false
                presenter.startPurchase(product, lifetimeDetails)
            }
            lifetimeButton.show()
        } else {
            lifetimeButton.hide()
        }
    }

    /**
     * Single-button layout: unlike the plan buttons, this buy button is not disabled on tap, and
     * it is only enabled when details exist.
     */
    override fun showProduct(product: SubscriptionSource, details: ProductDetails2?) {
        if (details != null) {
            val price = details.asOffering().formatPricePerMonth()
            getPriceView().text = getString(R.string.billing_plan_detail, price)
            getBuyButton().setOnClickListener {
                presenter.startPurchase(product, details)
            }
            getBuyButton().isEnabled = true
        } else {
            getBuyButton().isEnabled = false
            // Missing details only disable buying and log; no error is shown to the user.
            ErrorLogger.d("Configured plan is not available on product")
        }
    }

    /**
     * Re-enables all three plan buttons, including ones that are hidden or were never tapped.
     */
    override fun onPurchaseFinished() {
        monthlyButton.isEnabled = true
        annualButton.isEnabled = true
        lifetimeButton.isEnabled = true
    }

    override fun showDaysLeft(textRes: Int, daysLeft: Int) {
        // daysLeft is passed both as the plural quantity and as the format argument, so with 3 the
        // plural form for 3 is chosen and 3 is filled into it.
        getSubtitleView().text = resources.getQuantityHtml(textRes, daysLeft, daysLeft)
    }

    override fun showFaqs(faqs: List<FaqItem>) {
        getFaqList().apply {
            // A fresh adapter replaces any earlier one on each call, so the list always shows
            // exactly the given faqs.
            adapter = EntryAdapter<Any>().apply {
                registerType(FaqItem::class.java, R.layout.c_upsell_faq_item, 1, 0, 0, null) { any, view, _ ->
                    val item = any as FaqItem
                    view.question.setText(item.question)
                    view.answer.setText(item.answer)
                }
                setItems(faqs)
            }
        }
        // The 24dp top gap is used only when there are FAQs and the downgrade container is not
        // visible. Visibility is read now, so setVisible must be called before this to
        // have an effect.
        if (faqs.isEmpty() || getDowngradeContainer().visibility == View.VISIBLE) {
            getFaqList().setPadding(0, 0, 0, 0)
        } else {
            getFaqList().setPadding(0, DensityUtils.toPx(this, 24), 0, 0)
        }
    }

    /**
     * The buy button and flipper are shown or hidden together as a pair.
     */
    override fun setLoading2(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        getBuyButton().visibility = visibility
        getBuyFlipper().visibility = visibility
    }

    override fun setEnabled3(visible: Boolean) {
        getPriceView().visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Must run before showFaqs for the FAQ padding choice to reflect it.
     */
    override fun setVisible(visible: Boolean) {
        getDowngradeContainer().visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onPurchaseVerified() {
        // The next screen is opened from the message dialog's callback, and finish() follows so
        // back from the main screen does not return to the upsell.
        AlertDialogs.showMessageDialog(this) {
            startActivity((App.rewrite.shouldUseRewrite("UpsellActivity#onSuccessfulPayment")).let {
                if (it) {
                    PvMainActivity.createDecoyBrowserIntent(this)
                } else {
                    MainActivity.newIntent(this)
                }
            })
            finish()
        }
    }

    override fun showDialog(@StringRes title: Int, @StringRes message: Int, finishOnClose: Boolean) {
        // If the helper returns null, no text change or dismiss listener is applied.
        AlertDialogs.createTitleMessageDialog(this, title, message)?.apply {
            getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.ok)
            if (finishOnClose) {
                // With finishOnClose the activity ends on any dismissal, not only on the OK
                // button.
                setOnDismissListener { finish() }
            }
        }
    }

    override fun setLoading(loading: Boolean) {
        progressDialog = if (loading) {
            // Returns from the whole function, so the already showing dialog stays referenced and
            // no second one is opened.
            if (progressDialog?.isShowing == true) return
            // If showing the dialog throws, the failure is swallowed and progressDialog becomes
            // null.
            runCatching {
                ProgressDialog.show(this, null, getString(R.string.progress_message), true, false)
            }.getOrNull()
        } else {
            // Dismisses the tracked dialog and clears the reference so a later setLoading(true)
            // opens a new one.
            AlertDialogs.dismissSafely(progressDialog)
            null
        }
    }

    override fun showState(state: PurchaseView.State) {
        // Loading and error views are never visible together; READY hides both.
        when (state) {
            PurchaseView.State.LOADING -> {
                loadingView.show()
                errorView.hide()
            }
            PurchaseView.State.ERROR -> {
                errorView.show()
                loadingView.hide()
            }
            PurchaseView.State.READY -> {
                loadingView.hide()
                errorView.hide()
            }
        }
    }

    override fun close() {
        if (App.rewrite.shouldUseRewrite("downgrade")) {
            // Request code 1001 is matched in onActivityResult to close this screen after the
            // downgrade screen.
            startActivityForResult(PvDowngradeActivity.createIntent(this, source), 1001)
        } else {
            // The fragment dialog receives the same source and tier this activity was launched
            // with, under the tag "downgrade".
            AlertDialogs.showFragmentDialog(this,
                    newArguments(source,accountTier), "downgrade")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1001 -> {
                // Only RESULT_OK finishes; any other result from the downgrade screen leaves the
                // upsell open.
                if (resultCode == RESULT_OK) {
                    finish()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {

        @JvmStatic
        fun createDefaultIntent(context: Context, source: String): Intent {
            return createSoftIntent(context, source)
        }

        fun createSoftIntent(context: Context,
                             source: String,
                             accountStatus: AccountTier = App.accountStore.accounts.manifestV2.profileRecord.accountStatus
        ): Intent {
            return createIntent(context, source, accountStatus, false)
        }

        fun createHardIntent(context: Context, source: String, accountStatus: AccountTier): Intent {
            return createIntent(context, source, accountStatus, true)
        }

        fun createIntent(
                context: Context,
                source: String,
                accountStatus: AccountTier,
                hard: Boolean): Intent {
            // The extra keys must stay identical to those read by the argument delegates at the
            // top of the class; the tier travels as its Int value.
            return Intent(context, UpsellActivity::class.java)
                    .putExtra("account-status", accountStatus.value)
                    .putExtra("source", source)
                    .putExtra("hard-upsell", hard)
        }
    }
}
