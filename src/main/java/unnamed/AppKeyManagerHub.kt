package unnamed

import android.content.Context
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import java.io.File

/**
 * The core container of the app (App.accountStore): the account, its manifests and the services
 * around them. Each service is built on first use.
 */
class AppKeyManagerHub(private val context: Context) {

    /** Where the app keeps its own data, such as the manifests of ManifestId. */
    fun appDataDirectory(): File = context.filesDir

    /** The events the analytics sink passes on for the debug toasts and log: name and properties. */
    private val analyticsEvents: Relay<Pair<String, Map<String, Any?>?>> = PublishRelay.create()

    fun getAnalyticsTracker(): Relay<Pair<String, Map<String, Any?>?>> = analyticsEvents
    fun accountChanges(): Relay<Pair<String, Map<String, Any?>?>> = analyticsEvents

    /** The container is read as App.core() as well as App.core. */
    operator fun invoke() = this
}
