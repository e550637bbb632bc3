package unnamed

/**
 * Minimal, until the analytics part brings AnalyticsEvents.kt into the build (then this file goes):
 * the one event the storage layer sends (DocumentStore.openDatabase).
 */
object AnalyticsEvents {
    val couchbaseDatabaseLoadError = AnalyticsEvent("COUCHBASE_DATABASE_LOAD_ERROR", emptyList(), false, false, true)
}
