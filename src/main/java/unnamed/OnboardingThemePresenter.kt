/*
 * Drives the onboarding theme step. It logs a view event on start and shows every theme when a
 * view attaches. It keeps the current theme in a field as the user previews or selects one. On
 * save, it writes that theme into the signup details before handing off to the onboarding
 * configuration.
 */
package unnamed

import com.galtetor.app.rewrite.redesign.onboarding.PvSignupDetails

class OnboardingThemePresenter(val sourceScreen: String?, val signupDetails: PvSignupDetails, val onboardingConfiguration: OnboardingConfiguration, val analytics: AnalyticsDispatcher) : BasePresenter2<ThemeView2>() {
    /**
     * Starts as the first declared theme until the user picks one; attachView applies it with the
     * flag false.
     */
    private var selectedTheme: AppTheme = AppTheme.entries.first()

    override fun start() {
        super.start()
        analytics.trackEvent(AnalyticsEvents.onboardingThemeView, "from" to sourceScreen)
    }

    override fun attachView(view: ThemeView2) {
        super.attachView(view)
        view.showThemes(AppTheme.entries.toTypedArray())
        view.setTheme(selectedTheme, false)
    }

    fun selectTheme(theme: AppTheme) {
        selectedTheme = theme
        view?.setTheme(theme, true)
        analytics.trackEvent(AnalyticsEvents.appThemeSelected, "title" to theme.title)
    }

    /**
     * Same as selectTheme, but passes false to the view and sends no analytics event.
     */
    fun previewTheme(theme: AppTheme) {
        selectedTheme = theme
        view?.setTheme(theme, false)
    }

    fun saveTheme() {
        signupDetails.theme = selectedTheme
        onboardingConfiguration.proceedFrom(enabler, "theme", signupDetails)
    }

}
