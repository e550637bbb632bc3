/*
 * Declares what a purchase screen must offer whatever drives it: a root view, loading and state
 * display across the three State values, and one method per plan with optional details.
 * Empty-state and purchase-outcome callbacks default to doing nothing.
 */
package unnamed

import android.view.View
import androidx.annotation.StringRes

interface PurchaseView {

    val rootView: View

    enum class State {
        LOADING,
        ERROR,
        READY
    }

    fun setLoading(status: Boolean)

    fun showState(state: State)

    fun showLifetimePlan(product: SubscriptionSource, lifetimeDetails: BillingOffering?)

    fun showAnnualPlan(product: SubscriptionSource, annualDetails: SubscriptionDetails?)

    fun showMonthlyPlan(product: SubscriptionSource, monthlyDetails: SubscriptionDetails?)

    fun showEmpty() {}
    fun hideEmpty() {}

    /**
     * When close is true the implementation is asked to close the screen along with the dialog.
     */
    fun showDialog(@StringRes title: Int, @StringRes message: Int, close: Boolean)

    /** The purchase flow ended, bought or not; onPurchaseVerified follows a verified purchase. */
    fun onPurchaseFinished() {}
    fun onPurchaseVerified() {}
}
