/*
 * Defines fixed bundles of analytics events, one bundle per upsell or downgrade screen. Each
 * SubscriptionEvents holds, in order, the plan-selection or purchase event, the view event and the
 * downgrade or later event. Each DowngradeEvents adds a fourth, cancel event.
 */
package unnamed

val defaultScheme: SubscriptionEvents = SubscriptionEvents(
    AnalyticsEvents.premiumExpiredSelectPlan,
    AnalyticsEvents.premiumExpiredView,
    AnalyticsEvents.premiumExpiredDowngrade)

val darkScheme: SubscriptionEvents = SubscriptionEvents(
    AnalyticsEvents.trialExpiredSelectPlan,
    AnalyticsEvents.trialExpiredView,
    AnalyticsEvents.trialExpiredDowngrade)

val lightScheme: SubscriptionEvents = SubscriptionEvents(
    AnalyticsEvents.upsellDowngraderSelectPlan,
    AnalyticsEvents.upsellDowngraderView,
    AnalyticsEvents.upsellDowngraderDowngrade)

/**
 * The third slot here holds a "later" event instead of a downgrade event.
 */
val highContrastScheme: SubscriptionEvents = SubscriptionEvents(
    AnalyticsEvents.upgradeOverviewSelectPlan,
    AnalyticsEvents.upgradeOverviewView,
    AnalyticsEvents.upgradeOverviewLater)

val mutedScheme: SubscriptionEvents = SubscriptionEvents(
    AnalyticsEvents.valpropBuy,
    AnalyticsEvents.valpropView,
    AnalyticsEvents.valpropDowngrade)

val vividScheme: SubscriptionEvents = SubscriptionEvents(
    AnalyticsEvents.trialValpropBuy,
    AnalyticsEvents.trialValpropView,
    AnalyticsEvents.trialValpropDowngrade)

val pastelScheme: SubscriptionEvents = SubscriptionEvents(
    AnalyticsEvents.offerStartPurchase,
    AnalyticsEvents.offerView,
    AnalyticsEvents.offerDowngrade)

val neonScheme: SubscriptionEvents = SubscriptionEvents(
    AnalyticsEvents.paidTrialBuy,
    AnalyticsEvents.paidTrialView,
    AnalyticsEvents.paidTrialDowngrade)

/**
 * The third slot reuses premiumExpiredDowngrade, so downgrades from this group and from
 * defaultScheme are reported as one event.
 */
val primaryPalette: DowngradeEvents = DowngradeEvents(
    AnalyticsEvents.premiumDowngradeSelectPlan,
    AnalyticsEvents.premiumDowngradeView,
    AnalyticsEvents.premiumExpiredDowngrade,
    AnalyticsEvents.premiumDowngradeCancel)

/**
 * Every event here comes from the trial-downgrade set.
 */
val secondaryPalette: DowngradeEvents = DowngradeEvents(
    AnalyticsEvents.trialDowngradeSelectPlan,
    AnalyticsEvents.trialDowngradeView,
    AnalyticsEvents.trialDowngradeDowngrade,
    AnalyticsEvents.trialDowngradeCancel)
