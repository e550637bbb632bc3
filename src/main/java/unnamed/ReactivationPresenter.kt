/*
 * Handles a reactivation deep link once a view attaches. It logs the open, rejects a blank
 * campaign, closes any open paywall screens, stores the campaign on the account record and fetches
 * the matching switchboard config. Failures, or a config without a reactivation_campaign entry,
 * clear the stored campaign. Every path, including onDismiss, ends in finish.
 */
package unnamed

class ReactivationPresenter(
  private val campaignSource: String?,
  private val referrerSource: String?,
  private val referrerMedium: String?,
  private val accountManifest: AccountManager2,
  private val paywallCoordinator: PaywallActivityTracker,
  private val switchboard: SwitchboardConfigManager,
  private val analytics: AnalyticsDispatcher
) : BasePresenter2<PaywallDeepLinkView>() {

  companion object {
    private const val FEATURE_PAYWALL_CONFIG = "paywall-config"
  }

  private var finished = false

  override fun attachView(view: PaywallDeepLinkView) {
    super.attachView(view)
    // A view attached after finish must not rerun the flow or send its events twice.
    if (finished) return
    startReactivation()
  }

  fun startReactivation() {
    val source = campaignSource

    analytics.dispatchEvent(
      AnalyticsEvents.reactivationDeeplinkOpened,
      mapOf(
        "source" to "reactivation",
        "campaign" to source,
        "referrer_source" to referrerSource,
        "referrer_medium" to referrerMedium
      )
    )

    // A null, empty or whitespace-only campaign, e.g. " ", is logged as invalid and ends the flow
    // without a fetch.
    if (source.isNullOrBlank()) {
      clearSavedCampaign()
      analytics.dispatchEvent(
        AnalyticsEvents.reactivationDeeplinkInvalid,
        mapOf(
          "source" to "reactivation",
          "campaign" to source,
          "result" to "invalid",
          "referrer_source" to referrerSource,
          "referrer_medium" to referrerMedium
        )
      )
      finish()
      return
    }

    // Paywall screens that are already open are closed, so this flow replaces them.
    if (paywallCoordinator.hasOpenActivities()) {
      analytics.dispatchEvent(
        AnalyticsEvents.reactivationDeeplinkReplacedPaywallVisible,
        mapOf(
          "source" to "reactivation",
          "campaign" to source,
          "referrer_source" to referrerSource,
          "referrer_medium" to referrerMedium
        )
      )
      paywallCoordinator.finishAll()
    }

    // Saved before the fetch. Every outcome except a success with a reactivation_campaign entry
    // clears it again.
    accountManifest.unsyncedRecord.reactivationCampaign = source

    view?.setLoading(true)

    switchboard
      .fetchReactivationConfig(source)
      .subscribeSingleTrackedWithCallbacks(
        disposables,
        onSuccess = { onRefreshSuccess(source, it) },
        onError = { onRefreshFailure(source, it) }
      )
  }

  private fun onRefreshSuccess(source: String, refreshResult: RequestResult) {
    handleRefreshResult(refreshResult, source)
  }

  private fun onRefreshFailure(source: String, it: Throwable) {
    onNetworkError(source)
  }

  /**
   * source is only copied into event properties, so null is allowed here.
   */
  fun handleRefreshResult(refreshResult: RequestResult, source: String?) {
    when (refreshResult) {
      RequestResult.SUCCESS -> {
        val config = switchboard.getFeatureValues(FEATURE_PAYWALL_CONFIG)

        // Success counts only when the paywall-config values hold a reactivation_campaign JSON
        // object. A null config or a missing key is logged as no_context.
        val hasCampaign = config?.optJSONObject("reactivation_campaign") != null

        if (hasCampaign) {
          analytics.dispatchEvent(
            AnalyticsEvents.reactivationSwitchboardRefreshSuccess,
            mapOf(
              "source" to "reactivation",
              "campaign" to source,
              "result" to "success",
              "referrer_source" to referrerSource,
              "referrer_medium" to referrerMedium
            )
          )
        } else {

          clearSavedCampaign()

          analytics.dispatchEvent(
            AnalyticsEvents.reactivationSwitchboardNoContext,
            mapOf(
              "source" to "reactivation",
              "campaign" to source,
              "result" to "no_context",
              "referrer_source" to referrerSource,
              "referrer_medium" to referrerMedium
            )
          )
        }
      }

      // NETWORK_ERROR and HTTP_ERROR differ only in the result value that is sent.
      RequestResult.NETWORK_ERROR -> {

        clearSavedCampaign()

        analytics.dispatchEvent(
          AnalyticsEvents.reactivationSwitchboardRefreshFailed,
          mapOf(
            "source" to "reactivation",
            "campaign" to source,
            "result" to "network_error",
            "referrer_source" to referrerSource,
            "referrer_medium" to referrerMedium
          )
        )
      }

      RequestResult.HTTP_ERROR -> {

        clearSavedCampaign()

        analytics.dispatchEvent(
          AnalyticsEvents.reactivationSwitchboardRefreshFailed,
          mapOf(
            "source" to "reactivation",
            "campaign" to source,
            "result" to "http_error",
            "referrer_source" to referrerSource,
            "referrer_medium" to referrerMedium
          )
        )
      }
    }

    // Reached after each RequestResult branch, so every fetch response closes the flow.
    finish()
  }

  /**
   * Called when the fetch Single fails. It sends the same event as a NETWORK_ERROR result.
   */
  fun onNetworkError(source: String?) {
    clearSavedCampaign()

    analytics.dispatchEvent(
      AnalyticsEvents.reactivationSwitchboardRefreshFailed,
      mapOf(
        "source" to "reactivation",
        "campaign" to source,
        "result" to "network_error",
        "referrer_source" to referrerSource,
        "referrer_medium" to referrerMedium
      )
    )

    finish()
  }

  fun onDismiss() {
    finish()
  }

  /**
   * Clears the loading state that startReactivation set. finished stops attachView from starting
   * the flow again.
   */
  private fun finish() {
    finished = true
    view?.setLoading(false)
    view?.openFrontDoor()
  }

  fun clearSavedCampaign() {
    accountManifest.unsyncedRecord.reactivationCampaign = null
  }
}
