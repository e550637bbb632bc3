/*
 * Decides whether to show a subscription offer and records which prompts were shown. Eligibility
 * needs the "offer-config" feature emission, an active offer config, a product whose subscription
 * details include the configured base plan and offer, and an account tier of BASIC or
 * FREE_PREMIUM. observeShouldShowOffer blocks on these checks, then reads per-offer preference
 * flags that recordShown writes. Those flags allow at most an initial prompt, a week-before prompt
 * and a final prompt for each config key.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit

class OfferManager(
        private val context: Context,
        private val switchboard: SwitchboardConfigManager,
        private val cash: BillingManager,
        private val productConfiguration: OfferConfigManager,
        private val timeKeeper: TimeKeeper,
        private val accountManager: EmailVerificationManager
) {
    /**
     * SYNCHRONIZED lazy opens the preferences once, on first use, from whichever thread gets there
     * first.
     */
    private val sharedPreferencesLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        context.getSharedPreferences("offer_preferences", Context.MODE_PRIVATE)
    }

    fun observeEligibility(): Observable<Boolean> {
        return if (DeviceUtils.isWaldoTesting()) {
            // Under this test check, eligibility is always false.
            Observable.just(false)
        } else {
            // Each feature emission re-reads the offer config, so a config change takes effect on
            // the next emission.
            switchboard.observeFeature("offer-config")
                    .flatMap { _ ->
                        val offerConfig = productConfiguration.getOfferConfig()
                                ?: return@flatMap Observable.just(false)
                        if (offerConfig.isActive(timeKeeper)) {
                            // zip pairs product details with the account status, which comes from
                            // a Single. At most one eligibility result follows from each feature
                            // emission.
                            Observable.zip(
                                    cash.getProductDetails(offerConfig.productId, "subs"),
                                    accountManager.getAccountStatuses().toObservable()
                            ) { offerProduct, accountStatus ->
                                isOfferEligible(offerConfig, offerProduct, accountStatus)
                            }
                        } else {
                            Observable.just(false)
                        }
                    }
        }
    }

    private fun isOfferEligible(offerConfig: OfferConfig, product: SubscriptionSource, account: AccountStatusInfo): Boolean =
            product.getSubscriptionDetails(offerConfig.basePlanId, offerConfig.offerId) != null
                    && (account.status == AccountTier.BASIC || account.status == AccountTier.FREE_PREMIUM)

    @VisibleForTesting
    internal fun clearPreferences() {
        with(sharedPreferences.edit()) {
            clear()
            // commit writes synchronously, whereas recordShown uses apply and writes in the
            // background.
            commit()
        }
    }

    private val sharedPreferences: SharedPreferences
        get() = sharedPreferencesLazy.value

    fun recordShown() {
        val config = productConfiguration.getOfferConfig() ?: return
        with(sharedPreferences.edit()) {
            // For config key "k" the flags are "k_initial", "k_week" and "k_day". The week and day
            // flags store whether the offer was ending at the moment it was shown, so a false
            // value lets a later reminder fire.
            putBoolean("${config.key}_initial", true)
            putBoolean("${config.key}_week", config.isEndingWithinWeek(timeKeeper))
            putBoolean("${config.key}_day", config.isEndingSoon(timeKeeper))
            apply()
        }
    }

    fun observeShouldShowOffer(): Single<Boolean> {
        // Runs on the subscribing thread and can block for two 3-second timeouts. A timeout or
        // error in eligibility yields false, but one in the product lookup makes the Single fail.
        return Single.fromCallable {
            val eligibility = observeEligibility()
                    .timeout(3, TimeUnit.SECONDS)
                    .onErrorReturnItem(false)
                    .blockingFirst()

            if (!eligibility) {
                return@fromCallable false
            }
            val config = productConfiguration.getOfferConfig() ?: return@fromCallable false
            if (!config.isActive(timeKeeper)) {
                return@fromCallable false
            }
            val product = cash.getProductDetails(config.productId, "subs")
                    .timeout(3, TimeUnit.SECONDS)
                    .blockingFirst()

            if (product.getSubscriptionDetails(config.basePlanId, config.offerId) == null) {
                return@fromCallable false
            }

            // Checks run in a set order: the first showing, then the week reminder, then the
            // ending-soon reminder.
            if (!sharedPreferences.getBoolean("${config.key}_initial", false)) {
                return@fromCallable true
            }

            if (!sharedPreferences.getBoolean("${config.key}_week", false)
                    && config.isEndingWithinWeek(timeKeeper)) {
                return@fromCallable true
            }

            if (!sharedPreferences.getBoolean("${config.key}_day", false)
                    && config.isEndingSoon(timeKeeper)) {
                return@fromCallable true
            }

            return@fromCallable false
        }
    }
}
