/*
 * Implements a paywall screen as a subclass of PvPaywallActivity. onCreate inflates the view
 * binding, routes every click to the inherited presenter, attaches the plan adapter to the
 * recycler and turns window insets into padding. The presenter then drives the screen through the
 * overridden setters, which write straight into the binding. The selected plan is held by
 * planAdapter and read back when the buy button is tapped. viewBinding must be assigned before any
 * lazy property is first read, because each of them reads the binding.
 */
package com.galtetor.app.rewrite.redesign.paywall.impl

import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsCompat.Type
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.SimpleItemAnimator
import com.galtetor.app.rewrite.redesign.paywall.PvPaywallActivity
import kotlin.math.ceil
import unnamed.ActivityPvPaywallRedesignBinding
import unnamed.AttrRes
import unnamed.DrawableRes
import unnamed.PvPaidProduct
import unnamed.PvPaywallLabelMode
import unnamed.PvPaywallPlan
import unnamed.PvPaywallPlanAdapter
import unnamed.StringRes
import unnamed.formatPeriod
import unnamed.formatPrice
import unnamed.padding
import unnamed.setVisible
import unnamed.show
import unnamed.text
import unnamed.toDisplayOffering

class PvPaywallRedesignActivity : PvPaywallActivity() {

    /**
     * Assigned in onCreate; any read before that throws UninitializedPropertyAccessException.
     */
    override lateinit var viewBinding: ActivityPvPaywallRedesignBinding

    /**
     * Lazy so the adapter is only built once viewBinding and the recycler exist; its first access
     * is the assignment inside onCreate.
     */
    private val planAdapter by lazy { createPlanAdapter() }
    /**
     * Gives the base class the purchase area from this layout; it must not be read before onCreate
     * sets viewBinding.
     */
    override val purchaseContainer: View by lazy { resolvePurchaseContainer() }
    /**
     * Gives the base class the feature list from this layout; the same order rule applies as for
     * purchaseContainer.
     */
    override val featureList: LinearLayout by lazy { resolveFeatureList() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityPvPaywallRedesignBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        viewBinding.toolbar.title = ""
        setSupportActionBar(viewBinding.toolbar)

        // Set listeners
        viewBinding.downgradeButton.setOnClickListener { onDowngradeClicked(it) }
        viewBinding.restorePurchaseButton.setOnClickListener { onRestoreClicked(it) }
        viewBinding.offerClose.setOnClickListener { onCloseClicked(it) }
        viewBinding.purchaseFeatures.setOnClickListener { onPlanSelectClicked(it) }

        // Initialize adapter
        with(viewBinding.planRecycler) {
            adapter = planAdapter

            // Disable change animations when the plan list updates
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }

        viewBinding.offerBuy.setOnClickListener { onPurchaseClicked(it) }
        viewBinding.purchaseSparkles.apply {
            // The sparkles view is padded on the left and right by the buy button's corner radius
            // and at the bottom by the negated top inset, so an insetTop of 6 gives a bottom
            // padding of -6.
            val offset = -viewBinding.offerBuy.insetTop
            padding(
                left = viewBinding.offerBuy.cornerRadius,
                right = viewBinding.offerBuy.cornerRadius,
                bottom = offset
            )
        }

        // System bar and display cutout insets are combined and split up: left and right pad the
        // root, top pads the app bar, and bottom pads the purchase container. Returning CONSUMED
        // stops the insets from being dispatched to child views, so they are not applied twice.
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _, insets ->
            val systemInsets = insets.getInsets(Type.systemBars() or Type.displayCutout())
            viewBinding.root.padding(
                left = systemInsets.left,
                right = systemInsets.right
            )
            viewBinding.appBar.updatePadding(top = systemInsets.top)
            viewBinding.purchaseContainer.updatePadding(bottom = systemInsets.bottom)
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow is reported to the presenter instead of using the default up navigation,
        // and returning true marks the event as handled.
        return if (item.itemId == android.R.id.home) {
            presenter.onBackClicked()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun setLabels(labelMode: PvPaywallLabelMode, primaryOffering: PvPaidProduct?) {
        // The subtitle is hidden whenever getLabels returns no subheading for this mode.
        val (callToAction, subheading) = getLabels(labelMode)
        viewBinding.offerTitle.text = callToAction
        with(viewBinding.subtitle) {
            text = subheading
            this.setVisible(subheading != null)
        }

        // Offerings with a trial replace the title with the trial length
        if (primaryOffering != null) {
            // The trial length is rounded up to whole days. A null length, or a value of zero or
            // below, keeps the call-to-action title that was just set.
            val trialDays = primaryOffering.trialLengthInDays?.let { ceil(it.toFloat()).toInt() } ?: 0
            if (trialDays > 0) {
                val linkColor = ContextCompat.getColor(this, AttrRes.colorAccent)
                viewBinding.offerTitle.text = text(linkColor, StringRes.paywall_trial_call_to_action, trialDays)
            }
        }
    }

    override fun setToolbarVisible(isVisible: Boolean) {
        supportActionBar?.apply {
            setDisplayShowHomeEnabled(isVisible)
            setDisplayHomeAsUpEnabled(isVisible)
            // The arrow icon is set on every call, even when the toolbar is being hidden.
            setHomeAsUpIndicator(DrawableRes.ic_arrow_left)
        }
        viewBinding.toolbar.setVisible(isVisible)
    }

    override fun showSelectedPlan(plan: PvPaywallPlan) {
        // The adapter keeps the selection, and onPurchaseClicked reads it back through
        // selectedPlan.
        planAdapter.selectPlan(plan)

        with(viewBinding.offerBuy) {
            isEnabled = true
        }

        // The branches are tested in order and the first match wins. A product with 3 intro
        // periods that also has a free trial takes the discounted-intervals branch. A product with
        // exactly 1 intro period falls through to the later checks. Any product that is not a
        // PvPaidProduct gets the Google Play checkout label with its original price.
        val product = plan.product
        // Set text for tier with intro offer
        if (product is PvPaidProduct && product.introOfferPeriods > 1) {
            val intervals = product.toDisplayOffering()
            viewBinding.offerBuy.text = getString(StringRes.paywall_action_discounted)
            viewBinding.purchaseDisclaimer.text = getString(
                StringRes.paywall_subtitle_discounted,
                intervals.formatPrice(this),
                intervals.formatPeriod(this)
            )
            viewBinding.purchaseDisclaimer.show()
        } else if (product is PvPaidProduct && product.freeTrialPeriod != null) {
            viewBinding.offerBuy.text = getString(StringRes.paywall_action_discounted)
            viewBinding.purchaseDisclaimer.text = getString(StringRes.paywall_subtitle_one_time, product.originalPrice)
            viewBinding.purchaseDisclaimer.show()
        } else if (product is PvPaidProduct && product.introOfferLength != null) {
            viewBinding.offerBuy.text = getString(StringRes.paywall_action_trial)
            // The disclaimer text is cleared, but its visibility is left as it was before.
            viewBinding.purchaseDisclaimer.text = ""
        } else if (product is PvPaidProduct) {
            val intervals = product.toDisplayOffering()
            viewBinding.offerBuy.text = getString(StringRes.paywall_action_regular, intervals.formatPrice(this))
            viewBinding.purchaseDisclaimer.text = ""
        } else {
            viewBinding.offerBuy.text = getString(StringRes.paywall_action_checkout_google_play, plan.product.originalPrice)
            viewBinding.purchaseDisclaimer.text = ""
        }
        // The sparkles are shown for every branch above.
        viewBinding.purchaseSparkles.show()
    }

    override fun setPlanContainerVisible(isVisible: Boolean) {
        viewBinding.planContainer.setVisible(isVisible)
    }

    override fun setPlansLoading(isLoading: Boolean) {
        viewBinding.planLoading.setVisible(isLoading)
        // The loading indicator and the plan list are never visible at the same time.
        viewBinding.planRecycler.setVisible(!isLoading)
    }

    override fun setPurchaseVisible(isVisible: Boolean) {
        // The restore button is shown or hidden together with the purchase area.
        viewBinding.purchaseContainer.setVisible(isVisible)
        viewBinding.restorePurchaseButton.setVisible(isVisible)
    }

    override fun setExpiredWarningVisible(isVisible: Boolean) {
        viewBinding.downgradeButton.setVisible(isVisible)
        viewBinding.expiredWarning.setVisible(isVisible)
    }

    override fun setOfferEndTime(endTime: Long) {
        // This layout shows no offer end time
    }

    override fun isPlanAvailable(plan: PvPaywallPlan): Boolean {
        // A plan counts as available only if the adapter's current list contains it.
        return planAdapter.containsPlan(plan)
    }

    private fun onPurchaseClicked(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

        // With no selection a tap only produces the haptic feedback and nothing is sent to the
        // presenter.
        val plan = planAdapter.selectedPlan
        if (plan != null) {
            presenter.onPaymentSelected(this, plan.analyticsSkuId, plan.product)
        }
    }

    private fun onPlanSelectClicked(view: View) {
        presenter.onSelectClicked()
    }

    private fun onCloseClicked(view: View) {
        presenter.onCancelClicked()
    }

    private fun onRestoreClicked(view: View) {
        presenter.onRestoreClicked()
    }

    private fun onDowngradeClicked(view: View) {
        presenter.onDowngradeClicked()
    }

    private fun createPlanAdapter(): PvPaywallPlanAdapter {
        // A tap on a row goes to the presenter through onRequestSelectPlan. The adapter's
        // highlighted plan only changes when selectPlan is called from showSelectedPlan.
        return PvPaywallPlanAdapter(
            context = this,
            planStyle = PvPaywallPlanAdapter.PvPlanStyle.STANDARD,
            itemList = viewBinding.planRecycler,
            onSelectPlan = presenter::onRequestSelectPlan
        )
    }

    private fun resolvePurchaseContainer(): ConstraintLayout {
        return viewBinding.purchaseContainer
    }

    private fun resolveFeatureList(): LinearLayout {
        return viewBinding.featureList
    }

}
