/*
 * Decides when to offer an NPS survey and builds the property map sent with a submitted score.
 * Eligibility combines the account manifest from accountSingle, a last-shown timestamp in
 * npsPreferences, a switchboard flag and the app open count. markSurveyShown writes that timestamp
 * and must be called after showing, or the day gap since the last survey never grows from its
 * default. Day counts subtract whole days since the epoch, so they count midnight (UTC) boundaries
 * crossed rather than full 24-hour periods.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import io.reactivex.Single
import java.util.concurrent.TimeUnit

class NpsSurveyManager(private val context: Context,
                       private val accountSingle: Single<AccountManifest>,
                       private val switchBoard: Switchboard,
                       private val npsPreferences: SharedPreferences) {

  fun daysSinceAccountCreated(accountRecord: AccountRecord): Long {
    // Both instants are truncated to whole days before subtracting; e.g. created at day 19000.9
    // and now at day 19001.1 gives 1.
    val millis = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis())
    val seconds = TimeUnit.SECONDS.toDays(accountRecord.accountCreationDateSeconds)
    return millis - seconds
  }

  fun daysSinceLastSurvey(): Long {
    // With no stored survey the default 0 yields the days since the epoch, so a first survey
    // always passes the 40 or 90 day check.
    val timestamp = npsPreferences.getLong(LAST_SURVEY_MILLIS, 0L)
    val millis = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis())
    val seconds = TimeUnit.MILLISECONDS.toDays(timestamp)
    return millis - seconds

  }

  /**
   * Negative ages, as from a creation time ahead of the device clock, fall through to "unknown".
   */
  fun userLifecycle(accountAgeInDays: Long): String {
    return when (accountAgeInDays) {
      in 0..9 -> "new"
      in 10..29 -> "trial"
      in 30..89 -> "post trial"
      in 90..Long.MAX_VALUE -> "long term"
      else -> "unknown"
    }
  }

  fun buildSurveyProperties(npsScore: Int?, feedback: String?, app: String): Map<String, Any?> {
    // blockingGet blocks the calling thread until the account manifest is available, so this
    // should not run on the main thread.
    val accountManifest = accountSingle.blockingGet()
    val accountAgeInDays = daysSinceAccountCreated(accountManifest.profileRecord)
    return mapOf(
        "scoreVal" to npsScore,
        "promoterType" to this.promoterType(npsScore),
        "feedback" to (feedback ?: ""),
        "account age" to accountAgeInDays,
        "# devices" to accountManifest.deviceCount,
        "user lifecycle" to userLifecycle(accountAgeInDays),
        "app" to app
    )
  }

  /**
   * Null or any score outside 0..10 maps to "unknown", and the score value itself is still
   * reported as given.
   */
  fun promoterType(npsScore: Int?): String {
    return when (npsScore) {
      in 0..6 -> "detractor"
      in 7..8 -> "passive"
      in 9..10 -> "promoter"
      else -> "unknown"
    }

  }

  fun checkShouldShowSurvey(): Single<Boolean> {
    return accountSingle.map { accountManifest ->
      if (accountManifest.settingsRecord.isNpsSurveyOverride) {
        // The override path skips the switchboard flag and uses shorter thresholds: more than 40
        // days since the last survey and more than 4 days of account age.
        daysSinceLastSurvey() > 40 &&
            daysSinceAccountCreated(accountManifest.getProfileRecord()) > 4 &&
            ActivityUtils.getAppLifetimeOpenCount(context) > 5
      } else {
        // The flag defaults to false, so without the override no survey is shown unless the flag
        // is set.
        switchBoard.getBooleanFlag("android-nps-survey-show", false) &&
            daysSinceLastSurvey() > 90 &&
            daysSinceAccountCreated(accountManifest.getProfileRecord()) > 14 && //at least 2 weeks
            ActivityUtils.getAppLifetimeOpenCount(context) > 5 //if they've used it more than 5 times
      }
    }
  }

  fun markSurveyShown() {
    // Stores milliseconds, matching the MILLISECONDS conversion in daysSinceLastSurvey.
    npsPreferences.edit {
      putLong(LAST_SURVEY_MILLIS, System.currentTimeMillis())
    }
  }

  companion object {
    private const val LAST_SURVEY_MILLIS = "nps-last-survey-millis"
  }
}
