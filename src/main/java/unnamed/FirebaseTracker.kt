/*
 * Sends analytics to Firebase Analytics, which Factory.create obtains from a context. User
 * properties are set as strings, and generic events become a Bundle of string parameters. Method
 * and result outcomes are logged under the fixed event names sign_up and login. Counters, property
 * value sets and flush do nothing here.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.galtetor.app.App

class FirebaseTracker(private val analytics: FirebaseAnalytics) : AnalyticsTracker2 {
  companion object Factory {
    fun create(context: Context) = FirebaseTracker(FirebaseAnalytics.getInstance(context))
  }

  override fun flush() = Unit

  override val id = AnalyticsProvider.FIREBASE

  override fun setProperty(name: String, value: Any) = analytics.setUserProperty(name, value.toString())
  override fun setPropertyValues(propertyName: String, properties: Collection<String>) = Unit
  override fun incrementCounter(property: String, amount: Int) = Unit

  override fun trackEvent(event: AnalyticsEvent, properties: Map<String, Any?>?) {
    val bundle = Bundle()

    // Spaces are not allowed in parameter names
    properties?.forEach { (key, value) ->
      val normalizedKey = key.replace(' ', '_')
      // Every value is stored as a string. A null value becomes the text "null" because toString
      // on Any? does not throw.
      bundle.putString(normalizedKey, value.toString())
    }

    analytics.logEvent(event.eventName, bundle)
    Logger.d("Firebase tracked ${event.eventName}")
  }

  override fun trackMethodResult(
    methodName: String,
    successful: Boolean,
    errorCode: Int?,
    errorClass: String?,
    errorMessage: String?
  ) {
    val bundle = Bundle().apply {
      putString("method", methodName)
      putString("successful", successful.toString())
      // The installer package from App is attached to both outcome events.
      putString("installer", App.installerPackage)

      // Each error field is added only when it is non-null, and the error code is stored as its
      // decimal string.
      errorCode?.apply { putString("error", toString()) }
      errorClass?.apply { putString("error_class", this) }
      errorMessage?.apply { putString("error_message", this) }
    }

    // The event name is always sign_up, whatever methodName is. The method itself travels only in
    // the "method" parameter.
    analytics.logEvent("sign_up", bundle)
  }

  override fun trackResult(
    successful: Boolean,
    errorCode: Int?,
    errorClass: String?,
    errorMessage: String?
  ) {
    val bundle = Bundle().apply {
      putString("successful", successful.toString())
      putString("installer", App.installerPackage)

      errorCode?.apply { putString("error", toString()) }
      errorClass?.apply { putString("error_class", this) }
      errorMessage?.apply { putString("error_message", this) }
    }

    // Unlike trackMethodResult, this login event carries no method parameter.
    analytics.logEvent("login", bundle)
  }
}
