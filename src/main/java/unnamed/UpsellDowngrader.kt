/*
 * Decides, from the account manifest and stored preferences, whether premium-expiry and downgrade
 * prompts should show. The profile and settings records are fetched lazily with blockingGet, so
 * the first read that touches the account blocks the calling thread. Prompt timing relies on two
 * stored timestamps, where -1 means unset. When no last-seen time is stored, isDueForPrompt calls
 * AppPreferences2.initUpsellDowngraderTimes. isPromptSuppressed then holds back a due prompt until
 * the first-seen time is a day old.
 */
package unnamed

import android.content.Context
import io.reactivex.Single
import java.util.concurrent.TimeUnit

class UpsellDowngrader(
    private val context: Context,
    private val downgradeManager: DowngradeManager,
    private val accountManifestRepository: AccountManifestLoader,
    private val analytics: AnalyticsDispatcher
) {
    private val account by lazy {
        accountManifestRepository.manifestV2Single().blockingGet().profileRecord
    }
    private val entitlements: SettingsRecord by lazy {
        accountManifestRepository.manifestV2Single().blockingGet().settingsRecord
    }

    /**
     * Null for BASIC accounts and for any account with a pending payment; otherwise the expiry
     * days converted to Int, which can itself be null.
     */
    val remainingDays: Int?
        get() = when {
            account.accountStatus != AccountTier.BASIC && !account.hasPendingPayment ->
                account.daysUntilPremiumExpiration?.toInt()
            else -> null
        }

    private val firstSeenTime: Long?
        get() {
            // The -1 default marks a missing value and is mapped to null.
            val time = context.sharedPreferences("com.kii.galtetor.preferences")
                .getLong("upsell_downgrader_valprop_first_time", -1L)
            return if (time == -1L) null else time
        }

    private val lastSeenTime: Long?
        get() {
            val time = context.sharedPreferences("com.kii.galtetor.preferences")
                .getLong("upsell_downgrader_last_time", -1L)
            return if (time == -1L) null else time
        }

    fun clearPromptState() = AppPreferences2.setUpsellDowngraderFirstTime(context)

    /**
     * The checks run in order, and the first match decides. For example, outside settings with 2
     * lifetime opens, the result is false before the account is ever read.
     */
    fun shouldShowDowngrade(inSettings: Boolean): Boolean {
        return when {
            // Outside settings, the app must have been opened more than twice
            !inSettings && AppPreferences2.getAppLifetimeOpenCount(context) <= 2 -> false

            !AppPreferences2.isWelcomeDialogRequired(context) -> false

            // Only show if still a premium member
            account.accountStatus != AccountTier.FREE_PREMIUM -> false

            else -> {
                val remaining = account.daysUntilPremiumExpiration

                // If no expiration or already expired, suppress
                remaining != null && remaining > 0
            }
        }
    }

    val isDowngradeSupported: Boolean
        get() = AppPreferences2.isPremiumChangeDialogRequired(context)

    val isLowOnRemaining: Boolean
        get() = when {
            account.accountStatus == AccountTier.BASIC -> false
            // Four days left gives true, five gives false, and a null count gives false.
            remainingDays != null && remainingDays!! < 5 -> true
            else -> false
        }

    /**
     * fromCallable defers the check until subscription, so the account is read on the subscribing
     * thread.
     */
    val statusSingle: Single<Boolean>
        get() = Single.fromCallable { isDowngradeDue() }

    val isDueForPrompt: Boolean
        get() {
            if (account.accountStatus != AccountTier.BASIC || account.hasPendingPayment) {
                return false
            }

            val lastSeen = lastSeenTime
            // Due only when a last-seen time exists and is at least 30 days old. With none stored,
            // the times are initialised and this read returns false.
            return if ((lastSeen != null) && (System.currentTimeMillis() - lastSeen >= TimeUnit.DAYS.toMillis(30))) {
                true
            } else {
                if (lastSeen == null) {
                    AppPreferences2.initUpsellDowngraderTimes(context)
                }
                false
            }
        }

    val isPromptSuppressed: Boolean
        get() {
            if (!isDueForPrompt) return false

            val firstSeen = firstSeenTime
            // A due prompt is suppressed when the first-seen time is missing or less than 24 hours
            // old; a first-seen time 3 hours ago gives true.
            return firstSeen == null || (System.currentTimeMillis() - firstSeen < TimeUnit.DAYS.toMillis(1))
        }

    val downgradeStatus: Single<Boolean>
        get() = when (account.accountStatus) {
            // BASIC and NO_ADS resolve at once: true unless a payment is pending.
            AccountTier.BASIC, AccountTier.NO_ADS -> Single.just(!account.hasPendingPayment)
            else -> statusSingle
        }

    private fun isDowngradeDue(): Boolean {
        if (account.accountStatus == AccountTier.BASIC || account.hasPendingPayment) return false

        val remaining = remainingDays ?: return false
        // Only a negative remaining count counts as due: -2 gives true, and 0 gives false.
        return remaining < 0
    }

    companion object
}
