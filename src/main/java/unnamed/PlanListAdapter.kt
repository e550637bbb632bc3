/*
 * Shows paywall plans in a RecyclerView, keeping them in a SortedList ordered by ordinal. addPlan
 * inserts a plan, recomputes each plan's compareOffering through refreshOffers, and auto-selects
 * any plan whose ordinal is the lowest seen so far, reporting that choice through onPlanSelected.
 * selectPlan moves the highlight by redrawing the old and new rows. PlanViewHolder.bind draws each
 * row from the plan's offering and compareOffering. A click only reports the plan and whether it
 * was already selected, so the caller must call selectPlan to move the highlight.
 */
package unnamed

import android.content.Context
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback

class PlanListAdapter(
    private val context: Context,
    private val onPlanSelected: (PvPaywallPlan, Boolean, Boolean) -> Unit,
) : RecyclerView.Adapter<PlanListAdapter.PlanViewHolder>() {
    /**
     * Rows sort by ordinal, and two plans with the same key compare as 0 and count as the same
     * item. When SortedList finds such an item, it replaces it instead of adding a second row.
     * areContentsTheSame decides whether that replacement also fires a row change through the
     * adapter callback.
     */
    private val plans = SortedList(PvPaywallPlan::class.java, object : SortedListAdapterCallback<PvPaywallPlan>(this) {
        override fun areContentsTheSame(oldItem: PvPaywallPlan, newItem: PvPaywallPlan) =
            oldItem.ordinal == newItem.ordinal && oldItem.key == newItem.key && oldItem.product == newItem.product && oldItem.offering == newItem.offering && oldItem.compareOffering == newItem.compareOffering

        override fun areItemsTheSame(item1: PvPaywallPlan, item2: PvPaywallPlan) =
            item1.key == item2.key

        override fun compare(o1: PvPaywallPlan, o2: PvPaywallPlan): Int {
            return when {
                o1.key == o2.key -> 0
                else -> o1.ordinal.compareTo(o2.ordinal)
            }
        }
    })

    /**
     * Holds the lowest ordinal accepted by addPlan. It starts at Int.MAX_VALUE, so the first plan
     * added always passes the check.
     */
    private var minPrice: Int = Int.MAX_VALUE

    /**
     * Changed only through selectPlan. Rows read it on every bind via isSelected.
     */
    var selectedPlan: PvPaywallPlan? = null
        private set

    /**
     * Recomputes compareOffering for every plan with a DetailedOffering. Example with three plans
     * and no discounts: plan 0 compares against plan 1's offering, and plans 1 and 2 get null.
     */
    fun refreshOffers() {
        for (index in 0 until plans.size()) {
            val candidate = plans[index]
            val offering = candidate.offering
            if (offering is DetailedOffering) {
                val discount = offering.formattedDiscountPrice
                candidate.compareOffering = when {
                    discount != null -> {
                        // A discounted offering is compared against the product's subscription
                        // details for its basePlanId.
                        candidate.product.getSubscriptionDetails(offering.basePlanId)
                    }

                    // Without a discount the first plan is compared against the second one
                    index == 0 && plans.size() > 1 && plans[1].offering is DetailedOffering -> {
                        plans[1].offering
                    }

                    else -> {
                        null
                    }
                }
            } else {
                candidate.compareOffering = null
            }
        }
        // The compareOffering values are changed in place, so SortedList sends no notifications
        // for them; every row is redrawn instead.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = plans.size()

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        holder.bind(plans[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        return PlanViewHolder(PlanItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    /**
     * Both positions are looked up before selectedPlan changes. A null plan, or one not in the
     * list, yields -1 and its row is not notified.
     */
    fun selectPlan(value: PvPaywallPlan?) {
        val oldPosition = selectedPlan?.let { plans.indexOf(it) } ?: RecyclerView.NO_POSITION
        val position = value?.let { plans.indexOf(it) } ?: RecyclerView.NO_POSITION
        selectedPlan = value
        if (oldPosition >= 0) {
            notifyItemChanged(oldPosition)
        }
        if (position >= 0) {
            notifyItemChanged(position)
        }
    }

    /**
     * Returns false and changes nothing when the key already holds a lower ordinal. Example: after
     * adding ordinals 3 and then 1, each is selected in turn; a later plan with ordinal 2 is added
     * but not auto-selected, because 2 is not below 1.
     */
    fun addPlan(plan: PvPaywallPlan): Boolean {
        // A plan with the same key and a lower ordinal is already present
        for (index in 0 until plans.size()) {
            val candidate = plans.get(index)
            if (candidate.key == plan.key && candidate.ordinal < plan.ordinal) {
                return false
            }
        }
        plans.add(plan)
        refreshOffers()
        // Points selectedPlan at the newly added object for that key, so isSelected keeps matching
        // after the row is replaced.
        if (selectedPlan?.key == plan.key) {
            selectPlan(plan)
        }
        if (plan.ordinal < minPrice) {
            minPrice = plan.ordinal
            selectPlan(plan)
            // The third argument is true only for this automatic selection; a click passes false.
            onPlanSelected.invoke(plan, false, true)
        }
        return true
    }

    inner class PlanViewHolder(val binding: PlanItemBinding) : RecyclerView.ViewHolder(binding.root) {
        var plan: PvPaywallPlan? = null

        init {
            // Reports the bound plan with its current selection state. A holder that has not been
            // bound yet does nothing on click.
            binding.root.setOnClickListener {
                plan?.let {
                    val wasSelected = isSelected
                    onPlanSelected.invoke(it, wasSelected, false)
                }
            }
        }

        fun bind(plan: PvPaywallPlan) {
            this.plan = plan
            val offering = plan.offering
            binding.planCard.isActivated = isSelected
            binding.offerBadge.isActivated = isSelected
            // A negative state attribute means "not checked" in Android state sets, so multiplying
            // by -1 clears the checked state.
            binding.selectionIndicator.setImageState(intArrayOf(android.R.attr.state_checked * if (isSelected) 1 else -1), true)

            if (offering is DetailedOffering) {
                val detailedOffering = offering.asOffering()

                binding.periodLabel.text = detailedOffering.getPeriodLabel(context)
                val maxPeriodDays = detailedOffering.getPeriodDays()
                // Null when there is no detailed comparison offering or the offering's billing period
                // does not parse.
                val discountPercent = run {
                    val compareOffer = plan.compareOffering as? DetailedOffering ?: return@run null
                    if (parseBillingPeriod(offering, offering.billingPeriod) == null) return@run null

                    detailedOffering.getSavingsPercent(compareOffer)
                }
                // The free-days badge takes priority over the discount badge; when neither
                // applies, the badge is hidden.
                if (maxPeriodDays > 0) {
                    binding.offerBadgeText.text = context.getString(StringRes.pv_plan_getfreedays, maxPeriodDays)
                    binding.offerBadge.visible()
                } else if (discountPercent != null) {
                    binding.offerBadgeText.text = context.getString(StringRes.pv_plan_discountpercent, discountPercent)
                    binding.offerBadge.visible()
                } else {
                    binding.offerBadge.gone()
                }

                val compareOffering = plan.compareOffering
                // With a detailed comparison, the row shows a per-month price and one of two
                // secondary lines.
                if (compareOffering is DetailedOffering) {
                    binding.primaryPrice.text = detailedOffering.formatPricePerMonth()
                    binding.priceCaption.text = context.getString(StringRes.pv_paywall_price_permonth, "")

                    val savings = detailedOffering.formatPriceDifference(compareOffering)
                    // Multi-cycle offerings show the comparison's equivalent price struck through,
                    // followed by the full price.
                    if (offering.billingCycleCount > 1) {
                        val comparePrice = compareOffering.formatEquivalentPrice()
                        binding.secondaryPrice.text = buildSpannedString {
                            if (comparePrice != null) {
                                inSpans(StrikethroughSpan()) {
                                    append(comparePrice)
                                }
                                append(" ")
                            }
                            append(offering.fullPrice)
                        }
                    } else if (savings != null) {
                        binding.secondaryPrice.text = buildSpannedString {
                            inSpans(StrikethroughSpan()) {
                                append(savings)
                            }
                            append(" ")
                            // Non-breaking spaces keep the shortened period title on one line.
                            append(detailedOffering.formatPeriodTitle(context, shorten = true)?.replace(" ", "\u00A0"))
                        }
                    }
                    // Visibility depends only on savings, so the multi-cycle text above is hidden
                    // whenever savings is null.
                    binding.secondaryPrice.setVisible(savings != null)
                } else {
                    // Without a comparison, the offering's name fills the price slot.
                    binding.primaryPrice.text = offering.name
                    binding.priceCaption.text = detailedOffering.formatPeriodTitle(context, shorten = true)
                    if (offering.billingCycleCount > 1) {
                        binding.secondaryPrice.text = offering.fullPrice
                        binding.secondaryPrice.visible()
                    } else {
                        binding.secondaryPrice.gone()
                    }
                }
                // The cycle-count line is shown only for offerings billed over more than one
                // cycle.
                if (offering.billingCycleCount > 1) {
                    binding.additionalInfo.text = context.getString(StringRes.periods_count, offering.billingCycleCount)
                    binding.additionalInfo.visible()
                } else {
                    binding.additionalInfo.gone()
                }
            } else {
                // Offerings that are not detailed get a fixed "popular" label, their name as the
                // price, and no badge or extra lines.
                binding.periodLabel.text = context.getString(StringRes.pv_plan_popular)
                binding.offerBadge.gone()
                binding.primaryPrice.text = offering.name
                binding.priceCaption.text = context.getString(StringRes.pv_paywall_price_label, "")
                binding.secondaryPrice.gone()
                binding.additionalInfo.gone()
            }
        }

        /**
         * Recomputed on each access by comparing against the adapter's selectedPlan; selectPlan's
         * notifyItemChanged rebinds rows so the visuals follow.
         */
        val isSelected get() = plan == selectedPlan
    }
}
