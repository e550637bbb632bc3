package unnamed

/**
 * Where a PIN dialog was opened from: whether it can be cancelled, whether changing the lock type
 * asks first, the "from" value of its analytics and the event sent once the new PIN is set.
 */
enum class DialogSource(
    private val cancelable: Boolean,
    val warnAboutTypeChange: Boolean,
    val from: String,
    val pinSetEvent: AnalyticsEvent,
) {
    SIGNUP(false, false, "signup", AnalyticsEvents.setPin),
    LOGIN(false, false, "login", AnalyticsEvents.setPin),
    RESET(false, false, "reset", AnalyticsEvents.PIN_RESET),
    SETTINGS(true, true, "settings", AnalyticsEvents.lockChangePinComplete),
    SETTINGS_DECOY(true, true, "settings decoy", AnalyticsEvents.SETTINGS_FAKE_PIN_SET);

    fun isCancelable(): Boolean = cancelable
}
