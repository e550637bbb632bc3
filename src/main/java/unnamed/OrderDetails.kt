/*
 * Pairs a SKU with its offering; subscriptionId is null unless the offering is monthly.
 */
package unnamed

data class OrderDetails(val sku: String, val offering: Offering) {

  val subscriptionId: String?
    get() = (offering as? MonthlyDetails)?.basePlanId

}
