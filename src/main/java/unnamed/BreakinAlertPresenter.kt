/*
 * Shows the details of one break-in attempt. When the view attaches, it dismisses the view if
 * there is no attempt id, if the brand can't buy premium, or if the account manifest lacks the
 * break-in alerts feature. Otherwise it loads the attempt into the view and tracks a detail-view
 * analytics event.
 */
package unnamed

import com.galtetor.app.App

class BreakinAlertPresenter(
    private val breakinAttemptId: String?,
    private val accountManifests: AccountManifestLoader,
    private val breakinRepository: BreakinRepository
) : BasePresenter2<DismissableCallbacks>() {
    override fun attachView(view: DismissableCallbacks) {
        super.attachView(view)
        if (breakinAttemptId.isNullOrEmpty()) {
            view.dismiss()
            return
        }

        val manifest = accountManifests.manifestV2Single().blockingGet()
        if (!AppBrand.get().canBuyPremium() || !manifest.hasFeature(PremiumFeature2.BREAKIN_ALERTS)) {
            view.dismiss()
            return
        }

        // A null attempt leaves the view as it is. The analytics event below is tracked whether or
        // not an attempt comes back.
        breakinRepository.getAttempt(breakinAttemptId).subscribeSingle { attempt ->
            attempt?.let { view.onBreakinAttempt(it) }
        }
        App.appConfig().track(AnalyticsEvents.viewBreakinAlertDetail)
    }

    fun showBreakinAlert() {
        view?.apply {
            dismiss(1009, breakinAttemptId)
        }
    }
}
