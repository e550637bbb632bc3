/*
 * Drives the onboarding step that offers the calculator feature. Several handlers only forward to
 * view animations. The accept, decline and skip handlers set enableCalculator on the shared signup
 * details and then hand control back to onboardingConfiguration under the step name "calculator".
 */
package unnamed

import com.galtetor.app.rewrite.redesign.onboarding.PvSignupDetails

class SignupCalculatorPresenter(from: String?, signupDetails: PvSignupDetails, onboardingConfiguration: OnboardingConfiguration, analytics: AnalyticsDispatcher) : BasePresenter2<SignupCalculatorView>() {
    private val from: String?
    private val signupDetails: PvSignupDetails
    private val onboardingConfiguration: OnboardingConfiguration
    private val analytics: AnalyticsDispatcher
    override fun start() {
        super.start()
        // from may be null and is sent as the value of the "from" property.
        analytics.trackEvent(AnalyticsEvents.onboardingCalculatorView, "from" to from)
    }

    fun onLearnMore() {
        view?.animateEntrance()
    }

    fun openCalculator() {
        view?.showLockscreen()
    }

    fun onChooseYes() {
        analytics.trackEventSimple(AnalyticsEvents.onboardingCalculatorEnable)
        // The flag must be set before proceedFrom, because the same signupDetails object is passed
        // on to the next step.
        signupDetails.enableCalculator = true
        onboardingConfiguration.proceedFrom(enabler, "calculator", signupDetails)
    }

    fun hideOptions() {
        view?.animateOut(false)
    }

    fun onDecline() {
        // Unlike onChooseYes and onSkipCalculator, declining records no analytics event.
        signupDetails.enableCalculator = false
        onboardingConfiguration.proceedFrom(enabler, "calculator", signupDetails)
    }

    fun showOptions() {
        // The Boolean tells the view which direction to animate: showOptions passes true and
        // hideOptions passes false.
        view?.animateOut(true)
    }

    fun onSkipCalculator() {
        analytics.trackEventSimple(AnalyticsEvents.onboardingCalculatorSkip)
        signupDetails.enableCalculator = false
        onboardingConfiguration.proceedFrom(enabler, "calculator", signupDetails)
    }

    fun onShowInfo() {
        analytics.trackEventSimple(AnalyticsEvents.onboardingCalculatorTry)
        view?.animateEntrance()
    }

    fun onCalculatorDismissed() {
        view?.animateOutCancelled()
    }

    init {
        this.from = from
        this.signupDetails = signupDetails
        this.onboardingConfiguration = onboardingConfiguration
        this.analytics = analytics
    }
}
