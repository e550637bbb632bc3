/*
 * Declares what a screen of break-in attempts must render: the attempts as a list or array, an
 * empty state, loading, a count, deletion results, and enabled states.
 */
package unnamed

interface BreakinAlertsView: BaseView2 {
    fun onItemsDeleted(amountDeleted: Int)

    fun showBreakinAttempts(breakinAttempts: List<BreakinAttempt>)

    fun showEmptyState()

    fun setDeleteEnabled(show: Boolean)

    fun showQuantity(quantity: Int)

    fun setLoadingVisible(show: Boolean)

    fun showItems(items: Array<BreakinAttempt>)

    fun setButtonsEnabled(enabled: Boolean)

    fun showLoading()

    fun setPremiumVisible(isPremium: Boolean)
}
