package unnamed

import com.galtetor.app.rewrite.redesign.onboarding.PvSignupDetails

internal class SignupCalculatorPresenter(from: String?, signupDetails: PvSignupDetails, onboardingConfiguration: OnboardingConfiguration, analytics: AnalyticsDispatcher) : BasePresenter2<CalculatorView2>() {
    private val from: String?
    private val signupDetails: PvSignupDetails
    private val onboardingConfiguration: OnboardingConfiguration
    private val analytics: AnalyticsDispatcher
    override fun start() {
        super.start()
        // from may be null and is sent to analytics as it is.
        analytics.trackEvent(AnalyticsEvents.onboardingCalculatorView, "from" to from)
    }

    fun onLearnMore() {
        view?.showLearnMore()
    }

    fun openCalculator() {
        view?.openCalculator()
    }

    /**
     * Every choice sets the calculator flag on signupDetails before proceedFrom, so the next step
     * receives the updated details.
     */
    fun onChooseYes() {
        analytics.trackEventSimple(AnalyticsEvents.onboardingCalculatorEnable)
        signupDetails.setEnableCalculator(true)
        onboardingConfiguration.proceedFrom(enabler, "calculator", signupDetails)
    }

    fun hideOptions() {
        view?.setOptionsVisible(false)
    }

    /**
     * Unlike onSkipCalculator, declining sends no analytics event before moving on.
     */
    fun onDecline() {
        signupDetails.setEnableCalculator(false)
        onboardingConfiguration.proceedFrom(enabler, "calculator", signupDetails)
    }

    fun showOptions() {
        view?.setOptionsVisible(true)
    }

    /**
     * Skipping stores the same disabled setting as declining; only the tracked event differs.
     */
    fun onSkipCalculator() {
        analytics.trackEventSimple(AnalyticsEvents.onboardingCalculatorSkip)
        signupDetails.setEnableCalculator(false)
        onboardingConfiguration.proceedFrom(enabler, "calculator", signupDetails)
    }

    fun onShowInfo() {
        analytics.trackEventSimple(AnalyticsEvents.onboardingCalculatorTry)
        view?.showCalculatorInfo()
    }

    init {
        this.from = from
        this.signupDetails = signupDetails
        this.onboardingConfiguration = onboardingConfiguration
        this.analytics = analytics
    }
}
