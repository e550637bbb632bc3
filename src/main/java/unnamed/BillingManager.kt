/*
 * Wraps the Play Billing client in RxJava streams for querying products and purchases, launching
 * purchase flows, acknowledging purchases and reading the billing country. Every client call goes
 * through runWhenReady, which runs the call at once when the client is connected and otherwise
 * queues it in pendingTasks until onBillingSetupFinished reports OK. Failed setups and
 * disconnections reconnect with a doubling delay. Product details are pushed into one
 * BehaviorSubject per product id, and the ids registered per type decide what each product query
 * asks for. A purchase flow shares purchaseSubject with onPurchasesUpdated, which feeds, completes
 * and clears it.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.AnyThread
import androidx.core.content.edit

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsParams.Product
import com.android.billingclient.api.QueryPurchasesParams
import com.galtetor.app.cash.CashException

import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.AsyncSubject
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import java.util.NoSuchElementException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

import kotlin.math.min
import kotlin.math.pow

/**
 * Acts as both the purchase listener and the connection listener of the client it builds. Only
 * initialize and the reconnect paths start a connection, so queued work waits until initialize has
 * been called.
 */
class BillingManager(private val context: Context,
                              private val billingClientBuilder: BillingClient.Builder,
                              private val publicKey64: String,
                              private val productConfiguration: OfferConfigManager): PurchasesUpdatedListener,
        BillingClientStateListener {



    /** Lazily initialized [SharedPreferences] singleton. */
    private val prefs: SharedPreferences by lazy {
        // Holds only the fake-data flag, in a private preferences file.
        context.getSharedPreferences(PREFS_PATH, Context.MODE_PRIVATE)
    }

    /** Lazily initialized [BillingClient]. */
    private val billingClient: BillingClient by lazy {
        // Building happens on first access to billingClient, from initialize or from runWhenReady.
        // Setting this as listener routes every flow result to onPurchasesUpdated.
        billingClientBuilder
                .enablePendingPurchases()
                .setListener(this)
                .build()
    }

    /**
     * Set on the main thread just before a flow is launched, and cleared by onPurchasesUpdated
     * after its first callback. When it is null, every purchaseSubject?. call in the listener does
     * nothing.
     */
    private var purchaseSubject: Subject<PurchaseReceipt>? = null
    /**
     * Keyed by product id alone, so the same id registered under both types shares one subject.
     */
    private val productSubjects: MutableMap<String, Subject<SubscriptionSource>> = mutableMapOf()
    /**
     * Ids to query for subscriptions and in-app products. getProductIdsForType hands out these
     * live sets, and callers add to them.
     */
    private val subsProductIds = mutableSetOf<String>()
    private val inAppProductIds = mutableSetOf<String>()
    /**
     * Doubled after each scheduled reconnect and reset to the initial value after a successful
     * setup.
     */
    private var reconnectDelayMs = RECONNECT_DELAY_INITIAL_MS
    /**
     * Work waiting for a ready client. The concurrent queue lets tasks be added from any thread
     * while the setup callback drains it.
     */
    private val pendingTasks: ConcurrentLinkedQueue<Runnable> = ConcurrentLinkedQueue()


    /**
     * Registers the configured products, starts querying their details and connects to Google Play if no
     * connection has been started yet.
     */
    @SuppressLint("CheckResult")
    @AnyThread
    fun initialize() {
        // Registering the ids first is needed because queryAllProducts builds its requests from
        // the registered id sets. In the fake-data branch of getProductSubject nothing is
        // registered.
        getProductSubject(productConfiguration.lifetimeProduct, BillingClient.ProductType.INAPP)
        getProductSubject(productConfiguration.annualProduct, BillingClient.ProductType.SUBS)
        getProductSubject(productConfiguration.monthlyProduct, BillingClient.ProductType.SUBS)
        productConfiguration.trialOffer?.let { offerId -> getProductSubject(offerId, BillingClient.ProductType.SUBS) }
        // Fire-and-forget: the product requests are queued until the connection below is ready.
        queryAllProducts().subscribeCompletableOnMain()

        // Skips starting a second connection when one is already connecting or connected.
        if (billingClient.connectionState == BillingClient.ConnectionState.DISCONNECTED) {
            billingClient.startConnection(this)
        }
    }

    /**
     * Launches the native billing flow. For subscriptions, the [offering] must carry an offer token.
     */
    fun purchaseProduct(activity: Activity, product: SubscriptionSource, offering: Offering, trackingId: String): Single<PurchaseReceipt> {
        // A product without details fails as an error Single instead of throwing.
        return when (val productDetails = product.productDetails) {
            null -> Single.error(IllegalArgumentException("Must pass CashProduct with non-null ProductDetails."))
            else -> {
                val productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)

                // A subscribed product needs the offering's token. A missing token throws directly
                // to the caller here, not as an error Single.
                if (product.isSubscribed) {
                    productDetailsParamsBuilder.setOfferToken(offering.token ?: throw IllegalArgumentException("Incorrect offering passed for product"))
                }

                val billingFlowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(trackingId)
                        .setProductDetailsParamsList(listOf(productDetailsParamsBuilder.build()))
                        .build()

                // An AsyncSubject emits only its last value, and only when completed.
                // onPurchasesUpdated completes it after pushing every verified purchase, so the
                // filter below sees only the last purchase pushed.
                val subject = AsyncSubject.create<PurchaseReceipt>()
                runWhenReady {
                    runOnScheduler(AndroidSchedulers.mainThread()) {
                        // The subject is published before launching so that a result arriving at
                        // the listener finds it.
                        purchaseSubject = subject
                        val result = billingClient.launchBillingFlow(activity, billingFlowParams)
                        if (result.responseCode != BillingResponseCode.OK) {
                            // A launch that fails locally errors the subject. The listener is not
                            // involved in that case.
                            subject.onError(CashException(0, result.responseCode))
                        }
                    }
                }
                // Example: if the last purchase's orderId differs from product.planId, or the
                // subject completes empty, firstOrError raises NoSuchElementException. That
                // exception is mapped to CashException(5, 0), while any other error passes through
                // unchanged.
                subject
                        .filter { it.orderId == product.planId }
                        .firstOrError()
                        .onErrorResumeNext { error ->
                            when (error) {
                                // The flow completed without a matching purchase.
                                is NoSuchElementException -> Single.error<PurchaseReceipt>(CashException(5, 0))
                                else -> Single.error<PurchaseReceipt>(error)
                            }
                        }
            }
        }
    }

    /** Attempts to acknowledge a purchase. Call this after granting the customer entitlement. */
    fun resolvePurchase(purchase: PurchaseReceipt): Single<PurchaseReceipt> = Single.fromCallable {
        // Acknowledge, then query all purchases again and return the updated matching purchase, or the given one
        // if none matches.
        Completable.create { emitter -> acknowledgePurchaseWithRetry(purchase, 0, emitter) }.blockingAwait()
        // Blocks the subscribing thread twice: first until the acknowledgement completes or fails,
        // then until both purchase types are queried. An acknowledgement error propagates from
        // blockingAwait before this query runs.
        queryAllPurchases()
                .blockingGet()
                .firstOrNull { it.offerId == purchase.offerId } ?: purchase
    }

    /**
     * Guards every method that picks an id set or builds a query from a type string.
     */
    private fun requireValidType(type: String) {
        if (type != BillingClient.ProductType.SUBS &&
                type != BillingClient.ProductType.INAPP) {
            throw IllegalArgumentException("type must be one of: \"${BillingClient.ProductType.SUBS}\", \"${BillingClient.ProductType.INAPP}\"")
        }
    }

    /**
     * Returns all purchases of both [ProductType.SUBS] and [ProductType.INAPP] products that pass the signature
     * check.
     */
    fun queryAllPurchases(): Single<List<PurchaseReceipt>> {
        // Both type queries must succeed. If either one errors, the whole Single errors and no
        // partial list is returned.
        return Observable.merge(queryPurchasesOfType(BillingClient.ProductType.SUBS),
                queryPurchasesOfType(BillingClient.ProductType.INAPP))
                .toList()
    }

    /**
     * Emits only purchases whose signature checks against publicKey64. Failing purchases are
     * logged and dropped.
     */
    private fun queryPurchasesOfType(@BillingClient.ProductType type: String): Observable<PurchaseReceipt> {
        return Observable.create { emitter ->
            requireValidType(type)
            val params = QueryPurchasesParams.newBuilder()
                    .setProductType(type)
                    .build()

            // The validation and the params above run at subscription. The query itself waits for
            // a ready client.
            runWhenReady {
                billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
                    if (billingResult.responseCode == BillingResponseCode.OK) {
                        purchases.forEach { purchase ->
                            if (SignatureVerifier.isSignatureValid(publicKey64, purchase.originalJson, purchase.signature)) {
                                emitter.onNext(GooglePurchase(purchase))
                            } else {
                                Logger.w("Purchase failed signature check, ignoring: $purchase")
                            }
                        }
                    } else {
                        emitter.onError(CashException(0, billingResult.responseCode))
                    }
                    emitter.onComplete()
                }
            }
        }
    }


    /** Queries the details of all registered subscription and in-app products. */
    fun queryAllProducts(): Completable {
        // Completes only when both the subscription and the in-app queries complete. An error in
        // either one fails the result.
        return Completable.mergeArray(queryProductsOfType(BillingClient.ProductType.SUBS),
                queryProductsOfType(BillingClient.ProductType.INAPP))
    }

    private fun queryProductsOfType(type: String): Completable {
        return Completable.create { emitter -> queryProductsWithRetry(type, 0, emitter) }
    }

    private fun queryProductsWithRetry(type: String, retryCount: Int, emitter: CompletableEmitter) {
        requireValidType(type)
        // The product list is rebuilt on every attempt, so ids registered between retries are
        // included in the next request.
        val params = QueryProductDetailsParams.newBuilder()
                .setProductList(getProductIdsForType(type).map { productId ->
                    Product.newBuilder()
                            .setProductType(type)
                            .setProductId(productId).build()
                })
                .build()

        // Logs the failure and ends the Completable with a CashException carrying the given code
        // and the response code.
        val fail = { cashError: Int, billingResult: BillingResult ->
            val exception = CashException(cashError, billingResult.responseCode)
            Logger.e(exception)
            emitter.onError(exception)
        }
        // Retries with exponential backoff.
        val retry = {
            runDelayed(2.0.pow(retryCount).toLong() * 500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()) {
                queryProductsWithRetry(type, retryCount + 1, emitter)
            }
        }

        runWhenReady {
            billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
                when (billingResult.responseCode) {
                    // Unavailability codes retry with backoff and, once retries run out, fail with
                    // code 1.
                    BillingResponseCode.FEATURE_NOT_SUPPORTED,
                    BillingResponseCode.SERVICE_DISCONNECTED,
                    BillingResponseCode.SERVICE_UNAVAILABLE,
                    BillingResponseCode.BILLING_UNAVAILABLE,
                    BillingResponseCode.ITEM_UNAVAILABLE -> {
                        if (retryCount >= MAXIMUM_RETRY_COUNT) {
                            fail(1, billingResult)
                        } else {
                            retry()
                        }
                    }
                    BillingResponseCode.OK -> {
                        // Each result goes to the subject for its id, and getProductSubject also
                        // registers any id not already known. Ids that were requested but not
                        // returned get no value.
                        productDetailsList.forEach { productDetails ->
                            getProductSubject(productDetails.productId, productDetails.productType)
                                    .onNext(GoogleProduct(productDetails))
                        }
                        emitter.onComplete()
                    }
                    // Codes treated as final fail at once with code 2, with no retry.
                    BillingResponseCode.USER_CANCELED,
                    BillingResponseCode.DEVELOPER_ERROR,
                    BillingResponseCode.ERROR,
                    BillingResponseCode.ITEM_NOT_OWNED -> fail(2, billingResult)
                    else -> {
                        // Any code not matched above retries, then fails with code 2.
                        if (retryCount >= MAXIMUM_RETRY_COUNT) {
                            fail(2, billingResult)
                        } else {
                            retry()
                        }
                    }
                }
            }
        }
    }

    private fun acknowledgePurchaseWithRetry(purchase: PurchaseReceipt, retryCount: Int, emitter: CompletableEmitter) {
        // The purchase token is the only value sent with the acknowledgement.
        val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.token)
                .build()

        // Ends the acknowledgement Completable with a CashException holding the given code and the
        // response code.
        val fail = { cashError: Int, result: BillingResult ->
            Logger.d("acknowledge failed with responseCode != OK (${result.responseCode}), " +
                    "debugMessage = ${result.debugMessage}")
            emitter.onError(CashException(cashError, result.responseCode))
        }
        // Retries with exponential backoff.
        val retry = {
            runDelayed(2.0.pow(retryCount).toLong() * 500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()) {
                acknowledgePurchaseWithRetry(purchase, retryCount + 1, emitter)
            }
        }

        runWhenReady {
            billingClient.acknowledgePurchase(params) { result ->
                when (result.responseCode) {
                    // Only SERVICE_DISCONNECTED and ERROR are retried. Every other non-OK code
                    // fails on the first answer.
                    BillingResponseCode.SERVICE_DISCONNECTED -> {
                        if (retryCount >= MAXIMUM_RETRY_COUNT) {
                            fail(1, result)
                        } else {
                            retry()
                        }
                    }
                    BillingResponseCode.OK -> emitter.onComplete()
                    BillingResponseCode.USER_CANCELED -> fail(2, result)
                    BillingResponseCode.FEATURE_NOT_SUPPORTED,
                    BillingResponseCode.BILLING_UNAVAILABLE,
                    BillingResponseCode.ITEM_UNAVAILABLE -> fail(1, result)
                    BillingResponseCode.DEVELOPER_ERROR -> fail(0, result)
                    BillingResponseCode.ERROR -> {
                        if (retryCount >= MAXIMUM_RETRY_COUNT) {
                            fail(0, result)
                        } else {
                            retry()
                        }
                    }
                    BillingResponseCode.ITEM_NOT_OWNED -> fail(3, result)
                    else -> fail(0, result)
                }
            }
        }
    }

    /**
     * Emits a value only on an OK result with a non-null country code and an emitter still live.
     * Every other outcome is logged, and the Single receives no signal.
     */
    fun queryCountryCode(): Single<String> = Single.create { emitter ->
        runWhenReady {
            val params = GetBillingConfigParams.newBuilder().build()
            billingClient.getBillingConfigAsync(params) { result, billingConfig ->
                if (result.responseCode == BillingResponseCode.OK) {
                    val countryCode = billingConfig?.countryCode
                    // A disposed emitter is logged with the same no-country message as a missing
                    // code.
                    if (countryCode == null || emitter.isDisposed) {
                        Logger.e(IllegalStateException("No billing country: ${result.debugMessage}"))
                    } else {
                        emitter.onSuccess(countryCode)
                    }
                } else {
                    Logger.e(IllegalStateException("Cannot query country from Google Play: ${result.debugMessage}"))
                }
            }
        }
    }

    /**
     * Returns an [Observable] of the product with the given [id]. If the id is not known yet and
     * [refreshProductsIfUnknown] is set, the products of the given [type] are queried again.
     */
    fun getProductDetails(id: String,
                          @ProductType type: String,
                          refreshProductsIfUnknown: Boolean = true): Observable<SubscriptionSource> =
            getProductSubject(id, type, refreshProductsIfUnknown)

    /**
     * False until setFakeDataEnabled stores a value.
     */
    fun isUsingFakeData(): Boolean {
        return prefs.getBoolean(KEY_USE_FAKE_DATA, false)
    }

    fun setFakeDataEnabled(value: Boolean) {
        prefs.edit { putBoolean(KEY_USE_FAKE_DATA, value) }
    }

    /**
     * Returns the real per-id subject unless the Waldo-testing check is true, or debug mode and
     * fake data are both on. Example: a debug build with fake data on takes the else branch. A
     * non-debug build with fake data on still gets real products.
     */
    private fun getProductSubject(productId: String,
                                  @ProductType productType: String,
                                  refreshProductsIfUnknown: Boolean = false): Subject<SubscriptionSource> = when {
        (!DeviceUtils.isWaldoTesting() && (!DebugFlags.isDebug() || !isUsingFakeData())) -> {
            // One subject per id is created once and reused. As a BehaviorSubject, it replays the
            // latest details to late subscribers.
            var subject = productSubjects[productId]
            if (subject == null) {
                subject = BehaviorSubject.create<SubscriptionSource>()
                productSubjects[productId] = subject
            }

            val productIds = getProductIdsForType(productType)
            if (productId !in productIds) {
                // add returns false when the id is already present, so a refresh is triggered only
                // when an id is first registered, and only if asked for.
                val added = productIds.add(productId)
                if (added && refreshProductsIfUnknown) {
                    queryProductsOfType(productType).subscribeCompletableOnMain()
                }
            }
            subject
        }
        else -> BehaviorSubject
                .createDefault(SubscriptionPlans.findPlan(productId, productConfiguration))
    }


    /**
     * The returned set is the field itself, so adding to it changes what later queries request.
     */
    private fun getProductIdsForType(type: String): MutableSet<String> {
        requireValidType(type)
        return when (type) {
            BillingClient.ProductType.SUBS -> subsProductIds
            BillingClient.ProductType.INAPP -> inAppProductIds
            else -> throw IllegalStateException() // Won't happen
        }
    }

    /**
     * A task queued here runs on the thread that delivers onBillingSetupFinished, not on the
     * caller's thread.
     */
    private fun runWhenReady(perform: Runnable) {
        if (billingClient.isReady) {
            perform.run()
        } else {
            pendingTasks.add(perform)
        }
    }

    private fun retryConnectionWithBackoff() {
        // Delays run 1000, 2000, 4000 ms and so on. After 512000 ms, doubling gives 1024000, which
        // is capped at 900000 ms (15 minutes), so from the eleventh attempt on each reconnect
        // waits 15 minutes.
        runDelayed(reconnectDelayMs, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()) { billingClient.startConnection(this) }
        reconnectDelayMs = min(2 * reconnectDelayMs, RECONNECT_DELAY_MAXIMUM_MS)
    }


    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            // Resets the backoff and then drains the queue until poll returns null. A task added
            // during the drain also runs in this loop.
            BillingResponseCode.OK -> {
                reconnectDelayMs = RECONNECT_DELAY_INITIAL_MS
                do {
                    val task = pendingTasks.poll()
                    task?.run()
                } while (task != null)
            }
            else -> {
                Logger.d("onBillingSetupFinished called with responseCode != OK (${billingResult.responseCode}), " +
                        "debugMessage = ${billingResult.debugMessage}")
                // Queued tasks stay queued across failed setups and run after the first successful
                // one.
                retryConnectionWithBackoff()
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        // Reconnects with the shared backoff. Tasks submitted while disconnected are queued again
        // once isReady is false.
        retryConnectionWithBackoff()
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {

        // Turns a response code into an error on the active flow's subject, if there is one.
        val handleCode = { errorCode: Int ->
            purchaseSubject?.onError(CashException(errorCode, billingResult.responseCode))
        }

        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                // Each verified purchase is pushed. A purchase that fails verification errors the
                // subject with code 5, after which later onNext calls have no effect on that
                // subject.
                purchases?.forEach { purchase ->
                    if (SignatureVerifier.isSignatureValid(publicKey64, purchase.originalJson, purchase.signature)) {
                        purchaseSubject?.onNext(GooglePurchase(purchase))
                    } else {
                        Logger.w("Purchase failed signature check, ignoring: $purchase")
                        purchaseSubject?.onError(CashException(5, billingResult.responseCode))
                    }
                }
            }
            // Codes are grouped into CashException codes 0 to 4: connectivity and availability
            // codes map to 0, and unmatched codes map to 2.
            BillingResponseCode.USER_CANCELED -> handleCode(1)
            BillingResponseCode.ITEM_ALREADY_OWNED -> handleCode(3)
            BillingResponseCode.ITEM_NOT_OWNED -> handleCode(4)
            BillingResponseCode.DEVELOPER_ERROR,
            BillingResponseCode.ERROR -> handleCode(2)

            BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingResponseCode.SERVICE_DISCONNECTED,
            BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingResponseCode.BILLING_UNAVAILABLE,
            BillingResponseCode.ITEM_UNAVAILABLE,
            BillingResponseCode.NETWORK_ERROR -> handleCode(0)

            else -> handleCode(2)
        }

        // Every callback ends the active flow. Completing lets the AsyncSubject release its last
        // value, and clearing it stops a later callback from reaching this flow.
        purchaseSubject?.onComplete()
        purchaseSubject = null
    }


    /** The annual subscription product paired with its configured plan offer. */
    fun getSubscriptionProducts(): Observable<Pair<SubscriptionSource, ProductDetails2>> = getPlanOffers(
            productConfiguration.annualProduct,
            productConfiguration.annualPlan,
            productConfiguration.annualOffer)

    /** The monthly subscription product paired with its configured plan offer. */
    fun getSubscriptionPlansWithOffers(): Observable<Pair<SubscriptionSource, ProductDetails2>> = getPlanOffers(
            productConfiguration.monthlyProduct,
            productConfiguration.monthlyPlan,
            productConfiguration.monthlyOffer)


    /**
     * Example: with offerId null, the lookup uses the plan as given. With an offer that is found,
     * that offer is used. With an offer that is missing, the result is empty if isOfferRequired is
     * true, or falls back to the base plan if it is false.
     */
    private fun getProductWithPlanOffer(product: String,
                                        planId: String,
                                        offerId: String?,
                                        isOfferRequired: Boolean): Observable<Pair<SubscriptionSource, ProductDetails2>> =
            getProductDetails(product, ProductType.SUBS)
                    .flatMap { source ->
                        // Falls back to the plan without an offer unless the offer is required.
                        val planOffer = source.getSubscriptionDetails(planId, offerId).let {
                            when (offerId) {
                                null -> it
                                else -> it ?: when (isOfferRequired) {
                                    true -> null
                                    else -> source.getSubscriptionDetails(planId)
                                }
                            }
                        }
                        // A product with no matching plan emits nothing for that details value
                        // instead of erroring.
                        planOffer?.let { Observable.just(source to it) } ?: Observable.empty()
                    }


    /**
     * Uses the product's billingState as its offering and skips products that have none.
     */
    private fun getProductWithOffers(product: String) = getProductDetails(product, ProductType.INAPP)
            .flatMap { source -> source.billingState?.let { Observable.just(source to it) } ?: Observable.empty() }

    /**
     * The same lookup as getProductWithOffers, fixed to the configured lifetime product.
     */
    fun getInAppProductsWithOffers() = getProductDetails(productConfiguration.lifetimeProduct, ProductType.INAPP)
            .flatMap { source -> source.billingState?.let { Observable.just(source to it) } ?: Observable.empty() }


    /**
     * Unlike getProductWithPlanOffer, there is no fallback: a missing offer yields an empty
     * result.
     */
    private fun getPlanOffers(product: String?,
                              plan: String?,
                              offer: String?): Observable<Pair<SubscriptionSource, ProductDetails2>> = when {
        // A product or plan left unconfigured gives an empty stream, not an error.
        product == null || plan == null -> Observable.empty()
        else -> getProductDetails(product, ProductType.SUBS).flatMap { source ->
            source.getSubscriptionDetails(plan, offer)?.let { Observable.just(source to it) } ?: Observable.empty()
        }
    }

    /**
     * Without a plan, the product is looked up as an in-app product. With a plan, it is looked up
     * as a subscription.
     */
    fun getProducts(
            product: String,
            plan: String? = null,
            offer: String? = null,
            isOfferRequired: Boolean = true
    ): Observable<out Pair<SubscriptionSource, Offering>> {
        return when (plan) {
            null -> getProductWithOffers(product)
            else -> getProductWithPlanOffer(product, plan, offer, isOfferRequired)
        }
    }

    companion object {
        /**
         * Shared by product queries and acknowledgements: three retries after the first attempt.
         */
        private const val MAXIMUM_RETRY_COUNT = 3

        private const val PREFS_PATH = "cash-prefs"
        private const val KEY_USE_FAKE_DATA = "use-fake-data"
        private const val RECONNECT_DELAY_INITIAL_MS = 1000L
        /**
         * 15 minutes in milliseconds, the ceiling for the reconnect delay.
         */
        private const val RECONNECT_DELAY_MAXIMUM_MS = 1000L * 60L * 15L
    }

}
