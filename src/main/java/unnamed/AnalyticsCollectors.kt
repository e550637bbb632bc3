package unnamed

import android.app.Application
import com.amplitude.api.Amplitude
import com.appsflyer.AppsFlyerLib

/**
 * The collectors App.appConfig hands events to, each started through its own factory. No service
 * key ships with the source, so each starts with an empty one. Firebase needs a configured
 * FirebaseApp; where there is none its collector is left out and the failure logged.
 */
object AnalyticsCollectors {
    fun create(app: Application, switchboard: SwitchboardConfigManager? = null): Set<AnalyticsTracker2> = setOfNotNull(
            AmplitudeTracker.create(app, Amplitude.getInstance(), "", switchboard) { ErrorLogger.e(it) },
            AppsFlyerTracker.create(AppsFlyerLib.getInstance(), "", app, false) { ErrorLogger.e(it) },
            runCatching { FirebaseTracker.create(app) }.onFailure { ErrorLogger.e(it) }.getOrNull())
}
