/*
 * Drives the onboarding lock style step. attachView loads the backgrounds and previews the
 * selected one. onItemRemoved changes the selection. An imported photo is copied to a file and
 * opened in the custom image style screen under request code 1024. selectedStyle and isPremium are
 * shared state that saveSelection reports to analytics and writes into signupDetails before
 * onboarding proceeds.
 */
package unnamed

import android.net.Uri
import com.galtetor.app.rewrite.redesign.onboarding.PvSignupDetails

class OnboardingPresenter(
    private val signupDetails: PvSignupDetails,
    private val onboardingConfiguration: OnboardingConfiguration,
    private val lockStylesRepository: BackgroundRepository,
    private val analytics: AnalyticsDispatcher
) : BasePresenter2<OnboardingView>(), ActionListener {
    /**
     * Falls back to PIN when the signup details have no lock type; every preview and custom style
     * screen uses this value.
     */
    private val initialType = signupDetails.pinType ?: LockType.PIN
    private var selectedStyle: String = "default"
    private var isPremium: Boolean = false
    private var isImporting: Boolean = false

    override fun attachView(view: OnboardingView) {
        super.attachView(view)

        // The preview uses the repository default when no listed style has the selected id.
        lockStylesRepository.listBackgrounds()
            .subscribeSingleTracked(disposables, onSuccess = {
                view.showLockStyles(initialType, it, selectedStyle)
                view.showLockStylePreview(initialType, it.firstOrNull { style -> style.id == selectedStyle } ?: lockStylesRepository.getDefault())
            })

        // Shows the progress indicator again if the view is reattached while an import started by
        // onImageSelected is still running.
        if (isImporting) {
            view.setProgressVisible(true)
        }
    }

    fun applyCustomStyle() {
        if (selectedStyle == "custom") {
            // The listener ignores both result arguments, so any result from the custom screen
            // marks the selection as custom and premium.
            enabler.addResultListener(1024) { _, _ ->
                selectedStyle = "custom"
                isPremium = true
            }
            enabler.navigateForResult(PvScreenCustomImageLockStyle(null, initialType), 1024)
        }
    }

    override fun start() {
        super.start()
        analytics.trackEvent(AnalyticsEvents.lockStyleFeatureView, "source" to "onboarding")
    }

    override fun onCancel() {
        view?.openPhotoPicker()
    }

    fun onImageSelected(uri: Uri) {
        view?.setProgressVisible(true)
        isImporting = true
        lockStylesRepository.copyToFile(uri)
            .subscribeSingleTrackedWithCallbacks(disposables, onSuccess = { file ->
                view?.setProgressVisible(false)
                isImporting = false
                enabler.addResultListener(1024) { _, _ ->
                    selectedStyle = "custom"
                    isPremium = true
                }
                enabler.navigateForResult(PvScreenCustomImageLockStyle(file, initialType), 1024)
            }, onError = {
                view?.setProgressVisible(false)
                isImporting = false
                view?.showTutorial()
            })
    }

    override fun onItemRemoved(id: String) {
        // Choosing the style that is already selected does nothing. For any other style, the view
        // highlights it at once, and the state and preview update once the background loads.
        if (id != selectedStyle) {
            view?.selectLockStyle(id)
            lockStylesRepository.getBackground(id)
                .subscribeSingleTracked(disposables, onSuccess = {
                    selectedStyle = it.id
                    isPremium = it.isPremium
                    view?.showLockStylePreview(initialType, it)
                })
        }
    }

    fun saveSelection() {
        analytics.trackEvent(
            AnalyticsEvents.lockStyleSelect,
            "lock style" to selectedStyle,
            "source" to "onboarding",
            "is premium" to isPremium
        )
        signupDetails.lockStyle = selectedStyle
        onboardingConfiguration.proceedFrom(enabler, "lock_styles", signupDetails)
    }
}
