/*
 * Fetches the billing inventory, checks each purchase receipt with the payment server,
 * acknowledges valid ones, and caches each verification result in memory and in SharedPreferences.
 * observePurchases calls getInventory (through fetchInventory), then mapInventoryToStates, which
 * runs verifyPurchase per receipt. verifyPurchase either reuses a cached status or calls the
 * server and maps the reply through verifyResponse or onVerificationError. The outcome is then
 * persisted by storeVerifiedState and storeState. Every access to the shared cache synchronizes on
 * the map itself, and the constructor loads the stored states before any other method can run.
 */
package com.galtetor.core.endpoints.payments

import android.content.Context
import android.content.SharedPreferences
import com.galtetor.app.App
import com.galtetor.app.cash.CashException
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.rxkotlin.toObservable
import retrofit2.Response
import unnamed.AccountChecks
import unnamed.AccountManifest
import unnamed.Analytics
import unnamed.BillingManager
import unnamed.AuthProvider
import unnamed.Logger
import unnamed.PaymentApi
import unnamed.PurchaseReceipt
import unnamed.PurchaseState
import unnamed.SchedulerProvider
import unnamed.VerificationStatus
import unnamed.AnalyticsEvents

open class PaymentManager(
        private val preferences: SharedPreferences =
              App.instance.getSharedPreferences("com.kii.safe.purchase_states", Context.MODE_PRIVATE),
        private val paymentApi: PaymentApi = PaymentApi(),
        private val accountManifest: Single<AccountManifest> =
            App.core.accounts().manifest(),
        private val analytics: Analytics = App.analytics){

    /**
     * Cache keyed by the receipt's orderId and mirrored into preferences under the same key; each
     * access locks this map.
     */
    private val verificationStates = HashMap<String, PurchaseState>()

    init {
        loadStoredStates()
    }

    companion object {

        /**
         * On failure, the error and vendor codes are tracked only when the error is a
         * CashException (otherwise both are null), and the error is wrapped in InventoryException.
         */
        fun fetchInventory(cash: BillingManager, manager: PaymentManager, emitter: SingleEmitter<List<PurchaseReceipt>>) {
            cash.queryAllPurchases().subscribe({ purchases -> emitter.onSuccess(purchases) }) { error ->
                manager.analytics.track(
                    AnalyticsEvents.INVENTORY_ERROR,
                    "code" to (error as? CashException)?.errorCode,
                    "vendor-code" to (error as? CashException)?.vendorErrorCode,
                    "vendor" to "com.android.billingclient.api")
                emitter.onError(InventoryException(error))
            }
        }

        /** The receipt's orderId is its product's SKU; its offerId is the store's order id. */
        fun mapInventoryToStates(manager: PaymentManager, cash: BillingManager, purchases: List<PurchaseReceipt>): Observable<PurchaseState> {
            Logger.log("Got inventory with ${purchases.size}")

            // The list is mapped eagerly and every verification blocks. observePurchases calls
            // this on its background scheduler, so the receipts are verified one after another
            // there.
            return purchases
                    .map { purchase ->
                        val result = manager.verifyPurchase(purchase).blockingGet()
                        // Acknowledging only follows a VALID result, never an unverified one; a
                        // receipt's isTrial tells whether it is acknowledged already.
                        if (result == VerificationStatus.VALID && !purchase.isTrial) {
                            // blockingGet rethrows an acknowledgement failure, which ends the
                            // returned stream with that error.
                            cash.resolvePurchase(purchase).blockingGet()
                        }

                        // Arguments go in the same order as in storeVerifiedState, offerId first
                        // and orderId second.
                        PurchaseState(
                            purchase.offerId,
                            purchase.orderId,
                            result,
                            PurchaseState.hashReceipt(purchase.receipt))
                    }.toObservable()
        }

        /**
         * Analytics are tracked only when the earlier status was NEEDS_VERIFICATION or VALID.
         * Codes not listed below stay NEEDS_VERIFICATION: 200 gives VALID, 409 gives MALFORMED,
         * and 500 falls through, so the next call retries.
         */
        fun verifyResponse(state: VerificationStatus, manager: PaymentManager, response: Response<*>): VerificationStatus {
            Logger.log("Received code ${response.code()} from server")
            var newState = VerificationStatus.NEEDS_VERIFICATION
            if (state == VerificationStatus.NEEDS_VERIFICATION || state == VerificationStatus.VALID) {
                manager.analytics.track(AnalyticsEvents.VERIFICATION_RESPONSE, "code" to response.code())
            }

            when (response.code()) {
                200 -> newState = VerificationStatus.VALID
                409, 422 -> newState = VerificationStatus.MALFORMED
                450 -> newState = VerificationStatus.NEEDS_VERIFICATION
                400 -> newState = VerificationStatus.INVALID
            }

            return newState
        }

        /**
         * Any server or transport error becomes NEEDS_VERIFICATION. That status is then stored
         * like any other, so the receipt is checked again next time.
         */
        fun onVerificationError(throwable: Throwable): VerificationStatus {
            return VerificationStatus.NEEDS_VERIFICATION
        }

        /**
         * Storing the receipt hash lets verifyPurchase spot a later, different receipt under the
         * same key and verify it again.
         */
        fun storeVerifiedState(manager: PaymentManager, purchase: PurchaseReceipt, verified: VerificationStatus) {
            val orderId: String? = purchase.offerId
            val sku = purchase.orderId
            val hash = PurchaseState.hashReceipt(purchase.receipt)
            manager.storeState(purchase, PurchaseState(orderId, sku, verified, hash))
        }

    }

    /**
     * Deferred: nothing is queried until the Single is subscribed.
     */
    fun getInventory(cash: BillingManager): Single<List<PurchaseReceipt>> {
        return Single.create { emitter -> fetchInventory(cash, this, emitter) }
    }

    /**
     * Returns the backing map itself, so readers see later updates; reads through it take no lock.
     */
    fun getVerificationStates(): Map<String, PurchaseState> = verificationStates

    fun observePurchases(cash: BillingManager): Observable<PurchaseState> =
            getInventory(cash)
                    .subscribeOn(SchedulerProvider.background())
                    .flatMapObservable{ mapInventoryToStates(this, cash, it) }

    /** Keeps the state a verified (and acknowledged) receipt ended in. */
    fun storePurchase(purchase: PurchaseReceipt, state: VerificationStatus) = storeVerifiedState(this, purchase, state)


    /**
     * Each String-valued preference is parsed as a PurchaseState JSON; other entries are skipped,
     * and loaded keys overwrite cached ones.
     */
    fun loadStoredStates() {
        synchronized(this.verificationStates) {
            preferences.all.entries
                .filter { it.value is String }
                .forEach {
                    verificationStates[it.key] = AuthProvider.gson()
                            .fromJson(it.value as String, PurchaseState::class.java)
                }
        }
    }

    fun storeState(purchase: PurchaseReceipt, state: PurchaseState) {
        synchronized(this.verificationStates) {
            Logger.log("Storing purchase verificationState: ${purchase.orderId} -> $state")
            val k = purchase.orderId
            verificationStates[k] = state

            // apply() persists asynchronously, while the map above is already updated for readers
            // in this process.
            val prefsEditor: SharedPreferences.Editor = preferences.edit()
            prefsEditor.run {
                putString(k, AuthProvider.gson().toJson(state))
                apply()
            }
        }
    }

    fun verifyPurchase(purchase: PurchaseReceipt): Single<VerificationStatus> {
        // A cached status is reused only when its stored hash equals this receipt's hash. A
        // missing entry makes the left side null, which differs from any non-null hash.
        val verificationState: VerificationStatus = synchronized(this.verificationStates) {
            val currentState = verificationStates[purchase.orderId]

            // If the current receipt is not the same, then let's not use the verification status
            // of the one we've stored
            if (currentState?.receiptHash != PurchaseState.hashReceipt(purchase.receipt)) {
                Logger.log("Received a different receipt than the one stored, validating...")
                VerificationStatus.NEEDS_VERIFICATION
            } else {
                currentState!!.verificationState
            }
        }

        // NEEDS_VERIFICATION and INVALID always go to the server. VALID goes too, unless the
        // account manifest, fetched by blocking, says to skip. Any other status, such as
        // MALFORMED, is returned as cached without a request.
        if (verificationState != VerificationStatus.NEEDS_VERIFICATION && verificationState != VerificationStatus.INVALID) {
            if (verificationState != VerificationStatus.VALID) return Single.just(verificationState)
            // If not set to skip server verification, always verify the payment
            if (AccountChecks.shouldSkipVerification(accountManifest.blockingGet())) {
                return Single.just(verificationState)
            }
        }

        // singleOrError fails unless exactly one response arrives, and onErrorReturn turns that
        // failure into NEEDS_VERIFICATION. doOnSuccess then persists the result, including that
        // fallback.
        return paymentApi
                .verifyPayment(purchase.orderId, purchase.receipt)
                .singleOrError()
                .map { verifyResponse(verificationState, this, it) }
                .onErrorReturn { onVerificationError(it) }
                .doOnSuccess { storeVerifiedState(this, purchase, it) }
    }

    /**
     * When the cause is not a CashException, both codes in the message read as null.
     */
    class InventoryException(error: Throwable)
        : Exception("Encountered error ${(error as? CashException)?.errorCode}:${(error as? CashException)?.vendorErrorCode} while obtaining inventory", error)
}
