/*
 * Forwards analytics events to AppsFlyer while every other tracker call does nothing. create
 * initializes and starts the SDK, reports any failure to a callback, and returns a tracker either
 * way.
 */
package unnamed

import android.content.Context
import com.appsflyer.AppsFlyerLib
import java.util.Locale

class AppsFlyerTracker(
  private val context: Context,
  private val appsFlyer: AppsFlyerLib
) : AnalyticsTracker2 {
  override val id = AnalyticsProvider.APPS_FLYER

  override fun incrementCounter(property: String, increment: Int) {}

  override fun trackResult(
    successful: Boolean,
    errorCode: Int?,
    errorClass: String?,
    errorMessage: String?
  ) {}

  override fun setProperty(property: String, value: Any) {}

  override fun trackEvent(
    event: AnalyticsEvent,
    properties: Map<String, Any?>?
  ) {
    // Lowercasing with the root locale keeps event names the same on every device language; null
    // properties are sent as an empty map.
    val eventName = event.eventName.lowercase(Locale.ROOT)
    Logger.errorLogger.log("AppsFlyer tracked $eventName with $properties")
    appsFlyer.logEvent(context, eventName, properties ?: emptyMap<String, Any>())
  }

  override fun trackMethodResult(
    method: String,
    successful: Boolean,
    errorCode: Int?,
    errorClass: String?,
    errorMessage: String?
  ) {}

  override fun setPropertyValues(property: String, values: Collection<String>) {}

  override fun flush() {}

  companion object {
    fun create(
      appsFlyer: AppsFlyerLib,
      token: String,
      context: Context,
      isInternalBuild: Boolean,
      onFailedInitialization: (Throwable) -> Unit
    ): AppsFlyerTracker {
      // If a step throws, the later steps are skipped, the error goes to onFailedInitialization,
      // and the tracker still wraps the same SDK instance, so events keep being sent to it.
      val result = runCatching {
        appsFlyer.init(token, null, context)
        appsFlyer.waitForCustomerUserId(false)
        appsFlyer.setDebugLog(isInternalBuild)
        appsFlyer.start(context)
        appsFlyer
      }

      result.exceptionOrNull()?.let(onFailedInitialization)
      return AppsFlyerTracker(context, result.getOrNull() ?: appsFlyer)
    }
  }
}
