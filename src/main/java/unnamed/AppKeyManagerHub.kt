package unnamed

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.galtetor.app.App
import com.galtetor.core.endpoints.payments.PaymentManager
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import java.io.File

/**
 * The core container of the app (App.accountStore): the account, its manifests and the services
 * around them. Each service is built on first use.
 */
class AppKeyManagerHub(private val context: Context) {

    /** Where the app keeps its own data, such as the manifests of ManifestId. */
    fun appDataDirectory(): File = context.filesDir

    /** The events the analytics sink passes on for the debug toasts and log: name and properties. */
    private val analyticsEvents: Relay<Pair<String, Map<String, Any?>?>> = PublishRelay.create()

    fun getAnalyticsTracker(): Relay<Pair<String, Map<String, Any?>?>> = analyticsEvents
    fun accountChanges(): Relay<Pair<String, Map<String, Any?>?>> = analyticsEvents

    /** The paywall's products and plans: the flavor's ids unless the switchboard names others. */
    private val offerConfig = lazy { OfferConfigManager(AppBrand.brand(), App.requestConfig) }
    fun offerConfigManager(): OfferConfigManager = offerConfig.value

    /**
     * Play billing. No licence key ships with the source, so no purchase passes the signature
     * check and the account stays unpaid.
     */
    private val billing = lazy { BillingManager(context, BillingClient.newBuilder(context), "", offerConfigManager()) }
    fun billingManager(): BillingManager = billing.value

    /** The purchase states, verified by the payments endpoint. */
    private val payments = lazy { PaymentManager() }
    fun paymentManager(): PaymentManager = payments.value
    fun purchaseVerifier(): PurchaseVerifier = payments.value

    /** The container is read as App.core() as well as App.core. */
    operator fun invoke() = this
}
