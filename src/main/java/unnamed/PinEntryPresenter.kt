/*
 * Each input change is compared with config.pin: a match unlocks and logs PIN_OPEN, and any other
 * input shows an incorrect-input message and logs PIN_ERROR.
 */
package unnamed

/**
 * Presenter for the PIN pad that checks the entered PIN against the configured one.
 */
class PinEntryPresenter(private val lockType: LockType,
		lockScreenSettings: LockScreenSettings,
		config: LockscreenActions,
		val analytics: Analytics) :
		LockScreenPresenter<RenderableState, LockscreenActions>(lockScreenSettings, config) {

	override fun onInputChanged(input: String) {
		super.onInputChanged(input)

		if (input == config.pin) {
			config.onUnlock()
			analytics.trackEvent(LoginEvents.PIN_OPEN,
					"type" to lockScreenSettings.lockType.name,
					"from" to config.from,
					"source" to "onboarding")
		} else {
			showTemporaryMessage(createTitle(PinMessage.INPUT_INCORRECT))
			analytics.trackEvent(LoginEvents.PIN_ERROR,
					"type" to lockScreenSettings.lockType.name,
					"from" to config.from)
		}
	}

	override fun onInputSubmitted(input: String) {
		super.onInputSubmitted(input)

		// Re-runs the check only on equal length, so a 3-digit submit against a 4-digit pin does
		// nothing beyond the base class.
		if (input.count() == config.pin.count()) {
			onInputChanged(input)
		}
	}

	override fun attachView(view: RenderableState) {
		super.attachView(view)
		// The input method is fixed to the constructor's lockType, and the view starts disabled
		// with its toolbar hidden.
		inputMethod = lockType
		view.showInputMethod(inputMethod, false, false, false)
		view.setToolbarVisible(false)
		view.setEnabledState(false)
	}
}
