/*
 * Backs the fake PIN settings screen. It reads account features from the manifest, keeps the fake
 * PIN flag in lock settings and reflects it in the view's input method switch. Turning the switch
 * on passes through requirePremium. It then either stores the flag at once or, when no fake
 * password is stored, opens the change-PIN screen and stores it only on confirmation. The switch
 * shows as on only when the account has FAKE_PIN and the stored flag is set. Subscriptions are
 * added to disposables.
 */
package unnamed

class FakePinPresenter(
    private val accountManifestRepository: AccountManifestLoader,
    private val lockScreenSettings: LockPreferences,
    private val mediaRepository: AlbumRepository4,
    private val passwordStorage: PinPreferences2,
    private val analytics: AnalyticsDispatcher,
) : BasePresenter2<SecureInputView>() {
    override fun start() {
        super.start()
        analytics.trackEventSimple(AnalyticsEvents.settingsFakePinView)
        // Each start re-reads the manifest and recomputes the switch state.
        accountManifestRepository.manifestV2Single()
            .subscribeTracked(
                disposables,
                onSuccess = { account ->
                    val fakePinEnabled = account.hasFeature(PremiumFeature2.FAKE_PIN)
                    view?.apply {
                        setInputMethodEnabled(
                            fakePinEnabled && lockScreenSettings.isFakePin,
                            lockScreenSettings.lockType
                        )
                    }
                }
            )
    }

    override fun attachView(view: SecureInputView) {
        super.attachView(view)
        accountManifestRepository.manifestV2Single()
            .subscribeTracked(
                disposables,
                onSuccess = {
                    view.apply {
                        // Premium state requires both a flavor that can sell premium and the TRASH
                        // feature.
                        setPremium(AppFlavor.current.canBuyPremium() && it.hasFeature(PremiumFeature2.TRASH))
                        setInputMethodEnabled(
                            it.hasFeature(PremiumFeature2.FAKE_PIN) && lockScreenSettings.isFakePin,
                            lockScreenSettings.lockType
                        )
                    }
                }
            )

        // The decoy album count is pushed to the view on each emission, narrowed to Int.
        mediaRepository.observeAlbumCount(DecoyMode.DECOY)
            .subscribeTracked(disposables) { view.setItemCount(it.toInt()) }
    }

    fun onChangePinClicked() {
        analytics.trackEvent(
            AnalyticsEvents.lockChangePinStart,
            "type" to lockScreenSettings.lockType.name,
            "from" to "settings_fake_pin"
        )
        view?.apply {
            showChangePinScreen(lockScreenSettings.lockType, ::onLockTypeChosen)
        }
    }

    private fun onLockTypeChosen(lockType: LockType) {
        // The switch state comes from stored settings, while the input method shown uses the type
        // just chosen.
        view?.setInputMethodEnabled(lockScreenSettings.isFakePin, lockScreenSettings.lockType)
        view?.showInputMethod(lockType)
    }

    fun onFakePinToggled(isChecked: Boolean) {
        // A toggle to the value already stored starts nothing.
        if (isChecked == lockScreenSettings.isFakePin) return
        // A blank stored fake password counts as none, which routes enabling through the
        // change-PIN screen.
        val hasPassword = passwordStorage.getNewFakePassword().isNotBlank()

        if (isChecked) {
            requirePremium(PremiumFeature2.FAKE_PIN,
                onFeatureActive = { enableFakePin(hasPassword) },
                onFeatureMissing = ::onFakePinDismissed)
        } else {
            // Turning the setting off needs no premium check and takes effect immediately.
            lockScreenSettings.isFakePin = false
            analytics.trackEventSimple(AnalyticsEvents.settingsFakePinOff)
            view?.setInputMethodEnabled(false, lockScreenSettings.lockType)
        }
    }

    private fun enableFakePin(hasPassword: Boolean) {
        if (!hasPassword) {
            // The flag stays off until onPasswordConfirmed runs; abandoning resets the switch to
            // off.
            view?.showChangePinScreen(lockScreenSettings.lockType, ::onPasswordConfirmed, ::onFakePinAbandoned)
        } else {
            lockScreenSettings.isFakePin = true
            analytics.trackEventSimple(AnalyticsEvents.settingsFakePinOn)
            view?.setInputMethodEnabled(true, lockScreenSettings.lockType)
        }
    }

    private fun onPasswordConfirmed(lockType: LockType) {
        lockScreenSettings.isFakePin = true
        analytics.trackEventSimple(AnalyticsEvents.settingsFakePinOn)
        view?.setInputMethodEnabled(true, lockScreenSettings.lockType)
    }

    /**
     * This path and the dismissal below reset only the switch; the stored flag was never set on
     * them.
     */
    private fun onFakePinAbandoned() {
        view?.setInputMethodEnabled(false, lockScreenSettings.lockType)
    }

    private fun onFakePinDismissed() {
        view?.setInputMethodEnabled(false, lockScreenSettings.lockType)
    }

    fun onRequestPasswordChange() {
        view?.refreshItems()
    }

    fun onFakePinInfoClicked() {
        requirePremium(PremiumFeature2.FAKE_PIN)
    }

    fun onDecoyLearnMore() {
        // The decoy vault is cleared before navigating to the decoy browser.
        mediaRepository.clearVault(DecoyMode.DECOY)
        enabler.navigateTo(
            screen = MainScreen(isDecoyVaultBrowser = true),
        )
    }
}
