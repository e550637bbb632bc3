/*
 * Presents a subscription offer on top of PurchasePresenter. onError reads the offer config and
 * closes the view with a tracked failure if the config or its plan details are missing; otherwise
 * it shows the offer's emojis, fetches the product and shows the offer. loadProps adds the offer's
 * key and id to the parent's props.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.Single

class OfferPresenter(
    private val activity: AppCompatActivity,
    private val view: PurchaseView2,
    private val offerManager: OfferManager,
    source: String,
    events: SubscriptionEvents
) : PurchasePresenter(activity, view, source, "offer", events) {

  override fun onError() {
    super.onError()
    val offer = productConfiguration.getOfferConfig()
    if (offer == null) {
      view.close()
      analytics.track(AnalyticsEvents.offerFailure, "reason" to "null offer in product configuration")
      return
    }
    view.showEmojis(offer.emoji1, offer.emoji1Style, offer.emoji2, offer.emoji2Style)
    // Requests the product as a "subs" type; handling is registered with disposables and runs for
    // each emitted product.
    cash
        .getProductDetails(offer.productId, "subs")
        .subscribeObservableNextTracked(disposables) { product ->
          val details = product.getSubscriptionDetails(offer.basePlanId, offer.offerId)
          // The offer is shown only when this base plan and offer id pair resolves to details.
          when (details) {
            null -> {
              view.close()
              analytics.track(AnalyticsEvents.offerFailure,
                  "reason" to "null details for base plan and offer id combination")
            }
            else -> {
              view.showProductOffer(product, details, offer)
              // Runs only after the offer is displayed, so a failed lookup does not count as
              // shown.
              offerManager.recordShown()
            }
          }
        }
  }

  override fun loadProps(): Single<Map<String, Any>> {
    return super.loadProps().map(this::addOfferToMap)
  }

  /**
   * Works on a copy, so the parent's map is untouched; with no offer config the copy equals the
   * input, e.g. {a=1} stays {a=1}.
   */
  private fun addOfferToMap(map: Map<String, Any>): Map<String, Any> {
    val mutableMap = map.toMutableMap()
    productConfiguration.getOfferConfig()?.let {
      mutableMap.put("offer", it.key)
      mutableMap.put("offer-id", it.offerId)
    }
    return mutableMap
  }

  fun closeView() {
    view.close()
  }

  fun showErrorDialog() {
    // Delegates to ActivityNavigator to set screen result 1009 with 0.
    ActivityNavigator(activity).setScreenResult(1009, 0)
  }
}
