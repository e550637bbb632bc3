package unnamed

import com.galtetor.app.App

/**
 * Minimal, until the analytics part lands: App.appConfig and the one event the storage layer sends
 * (DocumentStore.openDatabase). The event goes to the app log.
 */
object AnalyticsEvents {
    const val couchbaseDatabaseLoadError = "COUCHBASE_DATABASE_LOAD_ERROR"
}

object StorageAnalytics {
    fun trackEvent(event: String, vararg props: Pair<String, Any?>) = Logger2.info("Track event: $event ${props.toMap()}")
}

val App.Companion.appConfig get() = StorageAnalytics
