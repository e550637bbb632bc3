package unnamed

/**
 * The analytics sink (App.appConfig) under the names its callers give it: one
 * AnalyticsDispatcher that hands each event to its collectors.
 */
typealias Analytics = AnalyticsDispatcher
typealias Analytics2 = AnalyticsDispatcher

/** The event holder under its other name. */
typealias AnalyticsEvent2 = AnalyticsEvents
typealias AppEvent = AnalyticsEvents
typealias PvAnalyticsEvent = AnalyticsEvents
typealias SettingsAnalyticsEvents = AnalyticsEvents
typealias PinAnalyticsEvent = LoginEvents
