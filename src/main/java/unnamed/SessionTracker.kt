/*
 * Tracks app sessions from activity lifecycle callbacks by keeping a last-activity timestamp in a
 * persistence source. On resume it checks whether five minutes have passed since that time and
 * then stores the current time. On pause it stores the time again, so the measured gap runs from
 * one pause to the next resume.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.util.concurrent.TimeUnit

class SessionTracker(
  private val analytics: Analytics,
  private val timeProvider: TimeProvider = unnamed.timeProvider,
  private val persistenceSource: PersistenceSource = unnamed.sessionStore
) : Application.ActivityLifecycleCallbacks {
  companion object {

    private val sessionTimeoutMillis = TimeUnit.MINUTES.toMillis(5)
  }

  private fun readLastSessionTime(context: Context): Long {

    return persistenceSource.getLastSessionTime(context)
  }

  private fun isSessionExpired(context: Context): Boolean {

    // The session counts as expired when the stored time plus five minutes is at or before now.
    // For example, a stored time of 1,000,000 ms and a current time of 1,300,000 ms give 1,300,000
    // <= 1,300,000, so it is expired.
    return readLastSessionTime(context) + sessionTimeoutMillis <= timeProvider.getCurrentTime()
  }

  private fun recordSessionTime(context: Context) {

    persistenceSource.setLastSessionTime(context, timeProvider)
  }

  fun checkAndRenewSession(context: Context): Boolean {

    // Expiry is read before the timestamp is rewritten, because reversing the order would compare
    // against the current time.
    val expired = isSessionExpired(context)
    recordSessionTime(context)
    return expired
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

  }

  override fun onActivityStarted(activity: Activity) {

  }

  override fun onActivityResumed(activity: Activity) {

    checkAndRenewSession(activity.applicationContext)
  }

  override fun onActivityPaused(activity: Activity) {

    recordSessionTime(activity)
  }

  override fun onActivityStopped(activity: Activity) {

  }

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

  }

  override fun onActivityDestroyed(activity: Activity) {

  }

  interface PersistenceSource {
    fun getLastSessionTime(context: Context) : Long
    fun setLastSessionTime(context: Context, timeProvider: TimeProvider)
  }

  interface TimeProvider {
    fun getCurrentTime() : Long
  }
}
