/*
 * Operations a plan screen implements: showing quotas, plans, features, labels and end time,
 * selecting and checking plans, and switching loading and visibility of its parts.
 */
package unnamed

/**
 * Combines BaseView and ProgressView2 with the plan screen operations.
 */
interface PlanView : BaseView, ProgressView2 {
    abstract fun setQuotas(basicQuota: Int, premiumQuota: Int)

    abstract fun setButtonsVisible(isVisible: Boolean)

    abstract fun close()

    abstract fun selectPlan(plan: PvPaywallPlan)

    abstract fun setLoading(isLoading: Boolean)

    abstract fun isPlanSelected(plan: PvPaywallPlan): Boolean

    abstract fun setEndTime(endTime: Long)

    abstract fun showFeature(feature: PremiumFeature)

    abstract fun setPlanQuota(planQuota: Int)

    abstract fun setFooterVisible(isVisible: Boolean)

    abstract fun setContentVisible(isVisible: Boolean)

    abstract fun showPlan(plan: PvPaywallPlan)

    abstract fun showFeatures(features: List<PremiumFeature>)

    /**
     * primaryOffering defaults to null, so callers may pass only the label mode.
     */
    abstract fun showLabels(labelMode: PlanType, primaryOffering: MonthlyDetails? = null)

    abstract fun hideLabels()

    abstract fun setTitleVisible(isVisible: Boolean)
}
