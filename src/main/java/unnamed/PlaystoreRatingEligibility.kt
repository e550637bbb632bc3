/*
 * Decides, when the returned Single is subscribed, whether to ask for a store rating. It answers
 * true only if the playstore-rating flag is on, no support request is recent, no crash happened in
 * the last 7 days, backup is allowed, some activity can open the store URL, and the account is at
 * least 10 days old.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import io.reactivex.Single
import java.util.concurrent.TimeUnit

class PlaystoreRatingEligibility(
    private val context: Context,
    private val timeKeeper: TimeKeeper,
    private val networkMonitor: BackupNetworkMonitor,
    private val accountManifest: Single<AccountManager2>,
    private val switchboard: SwitchboardConfigManager
) {
    fun checkEligibility(): Single<Boolean> = Single.fromCallable { evaluateEligibility(this) }

    companion object {
        private fun evaluateEligibility(eligibility: PlaystoreRatingEligibility): Boolean {
            if (eligibility.switchboard.getBooleanFlag("playstore-rating", false)) {
                val now = eligibility.timeKeeper.currentTimeMillis()
                // Check for any support or crashes
                return if (AppPreferences2.isSupportRequestRecent(eligibility.context, 14L) ||
                    AppPreferences2.getLastCrashTime(eligibility.context, Long.MIN_VALUE) >= now - TimeUnit.DAYS.toMillis(
                        7L
                    ) ||
                    !eligibility.networkMonitor.status.isBackupAllowed
                ) {
                    false
                } else {
                    val query = Intent(Intent.ACTION_VIEW)
                    query.data = Uri.parse(AppBrand.getBrand().marketUrl())

                    // If there is any android market app, we go ahead.
                    if (eligibility.context.packageManager.queryIntentActivities(query, 0).isEmpty()) {
                        false
                    } else {
                        // Show the app rating request only once 10 days have passed since the start time
                        val startTime = eligibility.accountManifest.blockingGet().profileRecord.accountCreationDateSeconds
                        now - TimeUnit.SECONDS.toMillis(startTime) >= TimeUnit.DAYS.toMillis(10L)
                    }
                }
            }
            // Reached only when the flag is off.
            return false
        }
    }
}
