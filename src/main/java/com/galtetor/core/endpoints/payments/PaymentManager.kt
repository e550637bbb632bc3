package com.galtetor.core.endpoints.payments

import android.content.Context
import android.content.SharedPreferences
import com.getkeepsafe.cashier.Purchase
import com.getkeepsafe.cashier.billing.GooglePlayBillingPurchase
import com.galtetor.app.App
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.rxkotlin.toObservable
import retrofit2.Response
import unnamed.AccountChecks
import unnamed.AccountManifest
import unnamed.Analytics
import unnamed.AnalyticsEvent
import unnamed.BillingVendor
import unnamed.Cashier
import unnamed.Consumer
import unnamed.GsonProvider
import unnamed.Inventory
import unnamed.InventoryListener
import unnamed.Logger
import unnamed.PaymentApi
import unnamed.PurchaseState
import unnamed.SchedulerProvider
import unnamed.VerificationState
import unnamed.AnalyticsEvents

/**
 * Caches a verification state per SKU, both in memory and as JSON in preferences keyed by SKU.
 * Stored states load during construction.
 */
open class PaymentManager(
        private val preferences: SharedPreferences =
              App.instance.getSharedPreferences("com.kii.safe.purchase_states", Context.MODE_PRIVATE),
        private val paymentApi: PaymentApi = PaymentApi(),
        private val accountManifest: Single<AccountManifest> =
            App.core.accounts().manifest(),
        private val analytics: Analytics = App.analytics){

    /**
     * Guarded by synchronizing on this map. A later purchase of the same SKU replaces the earlier
     * entry.
     */
    private val verificationStates = HashMap<String, PurchaseState>()

    init {
        loadStoredStates()
    }

    companion object {

        fun fetchInventory(cashier: Cashier, manager: PaymentManager, emitter: SingleEmitter<Inventory>) {
            cashier.loadInventory(object : InventoryListener {
                override fun onSuccess(inventory: Inventory) {
                    emitter.onSuccess(inventory)
                }

                override fun onError(error: BillingVendor.Error) {
                    manager.analytics.track(
                        AnalyticsEvents.INVENTORY_ERROR,
                        "code" to error.code,
                        "vendor-code" to error.vendorCode,
                        "vendor" to cashier.vendor())
                    emitter.onError(InventoryException(error))
                }
            })
        }

        fun mapInventoryToStates(manager: PaymentManager, cashier: Cashier, inventory: Inventory): Observable<PurchaseState> {
            Logger.log("Got inventory with ${inventory.purchases().size}")

            return inventory.purchases()
                    .filterIsInstance<GooglePlayBillingPurchase>()
                    .map { purchase ->
                        val result = manager.verifyPurchase(purchase).blockingGet()
                        // Consumption only follows a VALID result, never an unverified one.
                        if (result == VerificationState.VALID && !purchase.d()) {
                            Consumer.create(cashier, purchase).execute()
                        }

                        PurchaseState(
                            purchase.orderId(),
                            purchase.product()
                                    .sku(),
                            result,
                            PurchaseState.hashReceipt(purchase.receipt()))
                    }.toObservable()
        }

        fun verifyResponse(state: VerificationState, manager: PaymentManager, response: Response<*>): VerificationState {
            Logger.log("Received code ${response.code()} from server")
            // Codes not listed below, such as 500, leave NEEDS_VERIFICATION, so the purchase is
            // checked again next time.
            var newState = VerificationState.NEEDS_VERIFICATION
            // Responses are tracked only when the prior cached state was NEEDS_VERIFICATION or
            // VALID. Rechecks of INVALID purchases send no event.
            if (state == VerificationState.NEEDS_VERIFICATION || state == VerificationState.VALID) {
                manager.analytics.track(AnalyticsEvents.VERIFICATION_RESPONSE, "code" to response.code())
            }

            when (response.code()) {
                200 -> newState = VerificationState.VALID
                409, 422 -> newState = VerificationState.MALFORMED
                450 -> newState = VerificationState.NEEDS_VERIFICATION
                400 -> newState = VerificationState.INVALID
            }

            return newState
        }

        /**
         * A failed request counts as unverified rather than invalid, so the purchase is retried.
         */
        fun onVerificationError(throwable: Throwable): VerificationState {
            return VerificationState.NEEDS_VERIFICATION
        }

        fun storeVerifiedState(manager: PaymentManager, purchase: Purchase, verified: VerificationState) {
            val orderId: String = purchase.orderId()
            val sku = purchase.product()
                    .sku()
            val hash = PurchaseState.hashReceipt(purchase.receipt())
            manager.storeState(purchase, PurchaseState(orderId, sku, verified, hash))
        }

    }

    fun getInventory(cashier: Cashier): Single<Inventory> {
        return Single.create { emitter -> fetchInventory(cashier, this, emitter) }
    }

    fun getVerificationStates(): Map<String, PurchaseState> = verificationStates

    fun observePurchaseStates(cashier: Cashier): Observable<PurchaseState> =
            getInventory(cashier)
                    .C(SchedulerProvider.background())
                    .flatMapObservable{ mapInventoryToStates(this, cashier, it) }


    fun loadStoredStates() {
        synchronized(this.verificationStates) {
            // Skips values that are not strings. Each string value must be PurchaseState JSON, or
            // Gson throws during construction.
            preferences.all.entries
                .filter { it.value is String }
                .forEach {
                    verificationStates[it.key] = GsonProvider.gson()
                            .fromJson(it.value as String, PurchaseState::class.java)
                }
        }
    }

    fun storeState(purchase: Purchase, state: PurchaseState) {
        synchronized(this.verificationStates) {
            Logger.log("Storing purchase verificationState: ${purchase.product().sku()} -> $state")
            val k = purchase.product().sku()
            verificationStates[k] = state

            // apply() writes to disk asynchronously. The map above is already updated, so readers
            // here see the new state at once.
            val prefsEditor: SharedPreferences.Editor = preferences.edit()
            prefsEditor.run {
                putString(k, GsonProvider.gson().toJson(state))
                apply()
            }
        }
    }

    fun verifyPurchase(purchase: Purchase): Single<VerificationState> {
        val verificationState: VerificationState = synchronized(this.verificationStates) {
            val currentState = verificationStates[purchase.product().sku()]

            // If the current receipt is not the same, then let's not use the verification status
            // of the one we've stored
            if (currentState?.receiptHash != PurchaseState.hashReceipt(purchase.receipt())) {
                Logger.log("Received a different receipt than the one stored, validating...")
                VerificationState.NEEDS_VERIFICATION
            } else {
                currentState!!.verificationState
            }
        }

        // A cached MALFORMED state returns with no server call. A cached VALID state is rechecked
        // unless the account skips verification. NEEDS_VERIFICATION and INVALID always go to the
        // server.
        if (verificationState != VerificationState.NEEDS_VERIFICATION && verificationState != VerificationState.INVALID) {
            if (verificationState != VerificationState.VALID) return Single.just(verificationState)
            // If not set to skip server verification, always verify the payment
            if (AccountChecks.shouldSkipVerification(accountManifest.blockingGet())) {
                return Single.just(verificationState)
            }
        }

        return paymentApi
                .verifyPayment(purchase)
                .singleOrError()
                .map { verifyResponse(verificationState, this, it) }
                .onErrorReturn { onVerificationError(it) }
                .m { storeVerifiedState(this, purchase, it) }
    }

    /**
     * Both the billing code and the vendor code appear in the message, such as "Encountered error
     * 3:7 while obtaining inventory".
     */
    class InventoryException(error: BillingVendor.Error)
        : Exception("Encountered error ${error.code}:${error.vendorCode} while obtaining inventory")
}
