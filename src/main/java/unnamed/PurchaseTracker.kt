/*
 * Routes an install referrer to one of three outcomes. A sharing invite stores its terms as the
 * invitation code, a blank or "none" campaign is only logged, and any other campaign triggers a
 * reactivation check. That check fetches the switchboard reactivation config for the campaign.
 * checkReactivation then looks for a reactivation campaign in the paywall config and, if it finds
 * one, records the campaign on the account manifest. The resulting pair of refresh result and
 * applied flag picks the analytics event that handleReferrer sends, and both the invite and
 * reactivation paths write to the manifest's unsynced record.
 */
package unnamed

import io.reactivex.Single
import io.reactivex.SingleSource

class PurchaseTracker(private val accountManifests: AccountManifestRepository,
                      private val switchboard: Switchboard,
                      private val analytics: Analytics) {

    fun handleReferrer(details: InstallReferrerDetails) {
        // The invite path blocks the calling thread until the manifest loads, then writes the
        // terms into the unsynced record and sends no analytics event.
        if (details.source == "sharing_invite") {
            accountManifests.manifestV2Single()
                    .blockingGet()
                    .unsyncedRecord
                    .invitationCode = details.terms
            return
        }

        val source = details.source
        val medium = details.medium
        val term = details.terms
        val campaign = details.campaign

        // isBlank also catches whitespace-only campaigns, and the comparison ignores case but does
        // not trim, so "NONE" is skipped while " none " goes on to the reactivation check.
        if (campaign.isBlank() || campaign.equals("none", ignoreCase = true)) {
            analytics.dispatchEvent(AnalyticsEvents.reactivationInstallReferrerIgnored, mapOf(
                    "referrer_source" to source,
                    "referrer_medium" to medium,
                    "referrer_term" to term,
                    "referrer_campaign" to campaign)
            )
            return
        }

        // Errors from the config fetch or from the manifest read end in onError, which reports
        // them as network_error, the same as a NETWORK_ERROR result.
        switchboard.fetchReactivationConfig(campaign)
                .flatMap { checkReactivation(campaign, it) }
                .subscribeSingleWithErrorHandler(
                        onSuccess = { result ->
                            val (refreshResult, applied) = result
                            when (refreshResult) {
                                // applied is true only when checkReactivation found a
                                // reactivation_campaign object and stored the campaign; a
                                // successful refresh without that object is logged as no_context.
                                RequestResult.SUCCESS -> {
                                    if (applied) {
                                        analytics.dispatchEvent(AnalyticsEvents.reactivationInstallReferrerCaptured, mapOf(
                                                "source" to "reactivation",
                                                "campaign" to campaign,
                                                "result" to "success",
                                                "referrer_source" to source,
                                                "referrer_medium" to medium,
                                                "referrer_term" to term,
                                                "referrer_campaign" to campaign)
                                        )
                                    } else {
                                        analytics.dispatchEvent(AnalyticsEvents.reactivationSwitchboardNoContext, mapOf(
                                                "source" to "reactivation",
                                                "campaign" to campaign,
                                                "result" to "no_context",
                                                "referrer_source" to source,
                                                "referrer_medium" to medium,
                                                "referrer_term" to term,
                                                "referrer_campaign" to campaign)
                                        )
                                    }
                                }

                                // HTTP_ERROR and NETWORK_ERROR send the same event name and differ
                                // only in the result field; checkReactivation passes both through
                                // with applied set to false.
                                RequestResult.HTTP_ERROR -> {
                                    analytics.dispatchEvent(AnalyticsEvents.reactivationSwitchboardRefreshFailed, mapOf(
                                            "source" to "reactivation",
                                            "campaign" to campaign,
                                            "result" to "http_error",
                                            "referrer_source" to source,
                                            "referrer_medium" to medium,
                                            "referrer_term" to term,
                                            "referrer_campaign" to campaign)
                                    )
                                }

                                RequestResult.NETWORK_ERROR -> {
                                    analytics.dispatchEvent(AnalyticsEvents.reactivationSwitchboardRefreshFailed, mapOf(
                                            "source" to "reactivation",
                                            "campaign" to campaign,
                                            "result" to "network_error",
                                            "referrer_source" to source,
                                            "referrer_medium" to medium,
                                            "referrer_term" to term,
                                            "referrer_campaign" to campaign)
                                    )
                                }
                            }
                        },

                        onError = {
                            analytics.dispatchEvent(AnalyticsEvents.reactivationSwitchboardRefreshFailed, mapOf(
                                    "source" to "reactivation",
                                    "campaign" to campaign,
                                    "result" to "network_error",
                                    "referrer_source" to source,
                                    "referrer_medium" to medium,
                                    "referrer_term" to term,
                                    "referrer_campaign" to campaign)
                            )
                        }
                )
    }

    /**
     * Non-success results return at once without reading features, so the manifest is touched only
     * after a successful refresh.
     */
    private fun checkReactivation(campaign: String, refreshResult: RequestResult): SingleSource<Pair<RequestResult, Boolean>> {
        if (refreshResult != RequestResult.SUCCESS) {
            return Single.just(refreshResult to false)
        }

        // A null feature set, or a reactivation_campaign value that is missing or not a JSON
        // object, both lead to the no-context result.
        val features = switchboard.getFeatureValues("paywall-config")
        return if (features?.optJSONObject("reactivation_campaign") != null) {
            // Reads the manifest on the background scheduler and sets reactivationCampaign inside
            // map as a side effect, just before emitting the result paired with true.
            accountManifests.manifestV2Single()
                    .subscribeOn(Schedulers2.background())
                    .map { manifest ->
                        manifest.unsyncedRecord.reactivationCampaign = campaign
                        refreshResult to true
                    }
        } else {
            Single.just(refreshResult to false)
        }
    }
}
