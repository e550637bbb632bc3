/*
 * Drives a purchase screen: it loads the annual, monthly and lifetime offers into the view, starts
 * a billing purchase, and reports each step as an analytics event through the inherited track
 * helpers. A successful purchase goes to processPurchase, which verifies the receipt and, for
 * non-trial receipts, acknowledges and stores it. A failed purchase goes to trackPurchaseError,
 * which classifies the error and may call awaitPurchaseState to look for an existing purchase of
 * the same sku. Both paths end in applyVerificationState, which updates the profile's
 * pending-payment flag and the view. View updates are posted to the main thread, while blocking
 * account calls run on whatever thread delivers the result.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity

import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.cash.CashException

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit

open class PurchasePresenter(
  private val activity: Activity,
  private val view: PurchaseView,
  source: String,
  private val variant: String,
  events: SubscriptionEvents,
  private val paymentManager: PurchaseVerifier = App.accountStore.purchaseVerifier(),
  val cash: BillingManager = App.accountStore.billingManager(),
  open val accountManifestSingle: Single<AccountManager2> = App.accountStore.accountManifests.manifestV2Single(),
  analytics: Analytics = App.appConfig,
  private val lifetimeAppOpenCount: Int = AppPreferences2.getAppLifetimeOpenCount(activity),
  val productConfiguration: OfferConfigManager = App.accountStore.offerConfigManager()
) : AnalyticsEventTracker(source, events, analytics, accountManifestSingle) {
  /**
   * Set once any of the three offer streams has shown a plan, so a later failure of
   * queryAllProducts does not replace visible plans with the error state.
   */
  private var orderProcessed = false

  /**
   * Resolved on first use by blocking on the manifest Single, so the first startPurchase call
   * waits on the calling thread until the account manifest is available.
   */
  private val accountId: String by lazy {
    accountManifestSingle.blockingGet().profileRecord.trackingId
  }

  fun startPurchase(product: SubscriptionSource, offering: Offering) {
    val order = OrderDetails(product.planId, offering)

    // Track this purchase attempt independent of success or failure
    val params = mapOf<String, Any?>("sku" to order.sku, "plan" to order.subscriptionId)
    // Both events get the same sku and plan params and are sent before billing starts, so every
    // attempt is counted whatever its outcome.
    track(events.buyEvent, params)
    track(AnalyticsEvents.transactionStarted, params)

    cash.purchaseProduct(activity, product, offering, accountId).subscribeBy(
        onError = { error ->
          trackPurchaseError(error, order)
        },
        onSuccess = { purchase ->
          processPurchase(purchase, order)
        }
    )
  }


  /**
   * After the parent handling, records a paywall view and subscribes to the product query and the
   * three offer streams; each stream fills one plan slot and marks the view READY independently.
   */
  override fun onError() {
    super.onError()

    track(AnalyticsEvents.paywallView)
    cash.queryAllProducts().observeOn(AndroidSchedulers.mainThread()).subscribeBy(onError = {
      if (!orderProcessed) {
        view.showState(PurchaseView.State.ERROR)
      }
    }).addTo(disposables)

    cash.getSubscriptionProducts().subscribeObservableNextTracked(disposables) { (product, config) ->
      orderProcessed = true
      view.showAnnualPlan(product, config)
      view.showState(PurchaseView.State.READY)
    }

    cash.getSubscriptionPlansWithOffers().subscribeObservableNextTracked(disposables) { (product, config) ->
      orderProcessed = true
      view.showMonthlyPlan(product, config)
      view.showState(PurchaseView.State.READY)
    }

    cash.getInAppProductsWithOffers().subscribeObservableNextTracked(disposables) { (product, config) ->
      orderProcessed = true
      view.showLifetimePlan(product, config)
      view.showState(PurchaseView.State.READY)
    }
  }

  /**
   * Both the view and the pending-unlock flag are reset first, then the error is reduced to a
   * code; any non-CashException yields a null code and therefore takes the final else branch.
   */
  private fun trackPurchaseError(error: Throwable, orderDetails: OrderDetails) {
    view.onPurchaseFinished()
    PrivateActivity.setPendingUnlockIfIdle()

    val data = mutableMapOf<String, Any?>()
    val code = when (error) {
      is CashException -> {
        data["error-code"] = error.errorCode
        data["vendor-error-code"] = error.vendorErrorCode
        data["vendor"] = "com.android.billingclient.api"
        error.errorCode
      }
      else -> {
        data["message"] = error.message
        data["raw"] = error.describeThrowableBrief()
        null
      }
    }

    // Code 1 only records a cancellation and code 0 shows a dialog without any follow-up; codes 2,
    // 3, 5 and any other code, including null, call awaitPurchaseState to check for a matching
    // purchase.
    when (code) {
      1 -> {
        track(AnalyticsEvents.transactionCancelled, data)
      }
      2, 5 -> {
        track(AnalyticsEvents.transactionFailed, data)

        awaitPurchaseState(orderDetails)
      }
      0 -> {
        track(AnalyticsEvents.transactionFailed, data)
        view.showDialog(R.string.purchase_error_unknown_title, R.string.purchase_error_recent_purchase_message, false)
      }
      3 -> {
        track(AnalyticsEvents.transactionAlreadyOwned, data)

        awaitPurchaseState(orderDetails)
      }
      else -> {
        track(AnalyticsEvents.transactionFailed, data)

        awaitPurchaseState(orderDetails)
      }
    }
  }

  /**
   * The pending payment is marked true before verification starts; applyVerificationState later
   * clears it only for INVALID or MALFORMED results.
   */
  private fun processPurchase(originalPurchase: PurchaseReceipt, orderDetails: OrderDetails) {
    view.onPurchaseFinished()
    PrivateActivity.setPendingUnlockIfIdle()

    track(AnalyticsEvents.transactionCompleted, mapOf("sku" to orderDetails.sku, "plan" to orderDetails.subscriptionId))

    accountManifestSingle.blockingGet().profileRecord.applyPendingPayment(true)
    AppPreferences2.setBoolean(App.instance2, "ad-questionnaire-needed", false)

    view.setLoading(true)
    paymentManager.verifyPurchase(originalPurchase)
        .flatMap { verificationStatus ->
          when(verificationStatus) {
            VerificationStatus.VALID -> {
              // A valid trial receipt skips acknowledgement and storage and passes VALID straight
              // through.
              if(originalPurchase.isTrial) Single.just(verificationStatus)
              else {
                // If resolvePurchase fails, the original receipt is stored instead, so the chain
                // still emits VALID.
                cash.resolvePurchase(originalPurchase).onErrorReturnItem(originalPurchase).flatMap { acknowledgedPurchase ->
                  paymentManager.storePurchase(acknowledgedPurchase, verificationStatus)
                  Single.just(verificationStatus)
                }
              }
            }
            else -> Single.just(verificationStatus)
          }
        }
        .subscribeOn(SchedulerProvider.background())
        .subscribeBy(onSuccess = { applyVerificationState(it, orderDetails) })
        .addTo(disposables)
  }

  /**
   * The parent properties are copied into a mutable map, so variant and TOTAL_SESSION_COUNT
   * overwrite any entries the parent already has under the same keys.
   */
  override fun loadProps(): Single<Map<String, Any>> {
    return super.loadProps().map { it.toMutableMap() }.map { props ->
      props["variant"] = variant
      props["TOTAL_SESSION_COUNT"] = lifetimeAppOpenCount
      props
    }
  }

  @SuppressLint("CheckResult")
  private fun awaitPurchaseState(orderDetails: OrderDetails) {
    // Used as the result when no purchase with this sku arrives, when the stream errors, or when
    // 30 seconds pass; its NEEDS_VERIFICATION status then leads to the error dialog.
    val purchaseBlankState = PurchaseState("", orderDetails.sku, VerificationStatus.NEEDS_VERIFICATION, "")

    analytics.logEvent(AnalyticsEvents.transactionRestoreStart, "source" to "purchase")

    view.setLoading(true)
    // map to unverified state as we won't expect it and it indicates when we
    // actually have no purchases
    paymentManager.observePurchases(cash).toViewLifecycle(view.rootView).subscribeOn(SchedulerProvider.background())
        .filter { it.sku == orderDetails.sku }
        .first(purchaseBlankState).timeout(30, TimeUnit.SECONDS).onErrorReturn { purchaseBlankState }
        .subscribeBy(onSuccess = {
          if (it.verificationState == VerificationStatus.VALID) {
            analytics.logEvent(AnalyticsEvents.transactionRestored, "source" to "purchase")
          } else {
            analytics.logEventWithProperties(AnalyticsEvents.transactionNotRestored, mapOf("purchase_state" to it.verificationState.name, "source" to "purchase"))
          }
          applyVerificationState(it.verificationState, orderDetails)
        })
  }

  fun trackFeatureLocked(feature: String) {
    analytics.logEvent(AnalyticsEvents.productDetailViewFeature, "feature" to feature)
  }

  /**
   * Runs on the thread that delivered the result, such as the background scheduler in
   * processPurchase, because the VALID branch blocks; every view change inside it is posted to the
   * main thread.
   */
  private fun applyVerificationState(verificationState: VerificationStatus, orderDetails: OrderDetails) {
    // Track the verification result
    val data = mutableMapOf<String, Any?>("state" to verificationState.name,
        "sku" to orderDetails.sku,
        "plan" to orderDetails.subscriptionId)
    track(AnalyticsEvents.transactionVerification, data)
    when (verificationState) {
      VerificationStatus.INVALID,
      VerificationStatus.MALFORMED -> {
        // Only an existing pending payment is cleared, so a failed verification takes back the
        // flag set in processPurchase.
        if (accountManifestSingle.blockingGet().profileRecord.hasPendingPayment)
          accountManifestSingle.blockingGet().profileRecord.applyPendingPayment(false)

        runOnScheduler(AndroidSchedulers.mainThread()) {
          view.setLoading(false)
          view.showDialog(R.string.purchase_error_unknown_title, R.string.purchase_error_unknown_message,
              false)
        }
      }
      // Unlike INVALID, this leaves any pending payment in place, so a purchase that could not be
      // checked yet is not taken back.
      VerificationStatus.NEEDS_VERIFICATION -> {
        runOnScheduler(AndroidSchedulers.mainThread()) {
          view.setLoading(false)
          view.showDialog(R.string.purchase_error_unknown_title, R.string.purchase_error_unknown_message,
              false)
        }
      }
      VerificationStatus.VALID -> {
        // Wait until the server's account state shows us as actually paying
        val accountManager = accountManifestSingle.blockingGet()
        val accountIdentity = accountManager.profileRecord

        var attempts = 0
        // Try to force account refresh several times over a couple seconds
        while (!accountIdentity.accountStatus.isPaid && (attempts < 5)) {
          runCatching {
            Thread.sleep(1000)
            accountManager.changeSetStore?.syncBlocking(5, TimeUnit.SECONDS, App.cachedValue)
          }

          attempts += 1
        }

        // Mark the upgrade as pending while the account is not yet shown as paid
        if (!accountIdentity.accountStatus.isPaid) {
          accountManager.profileRecord.applyPendingPayment(true)
        }

        // The premium property is set for every VALID result, even when the account still shows as
        // unpaid after the retries.
        analytics.setUserProperty(AnalyticsKey.PREMIUM.key, true)
        runOnScheduler(AndroidSchedulers.mainThread()) {
          view.setLoading(false)
          view.onPurchaseVerified()
        }
      }
    }
  }

  companion object
}
