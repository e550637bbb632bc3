/*
 * Holds login, access-code and PIN analytics events as fields of a singleton. Each event is built
 * once, when the object is first used, through createEvent with its default settings.
 */
package unnamed

object LoginEvents {
    val VIEW_ACCESS_CODE = createEvent("VIEW_ACCESS_CODE")
    val VIEW_ACCOUNT_ENTER_EMAIL = createEvent("VIEW_ACCOUNT_ENTER_EMAIL")
    val REQUEST_ACCESS_CODE_EMAIL_SUPPORT =
        createEvent("REQUEST_ACCESS_CODE_EMAIL_SUPPORT")

    val ENTER_EMAIL_TO_LOGIN = createEvent("ENTER_EMAIL_TO_LOGIN")
    val ACCOUNT_NOT_FOUND_VIEW = createEvent("ACCOUNT_NOT_FOUND_VIEW")
    val REQUEST_ACCESS_CODE_RESET = createEvent("REQUEST_ACCESS_CODE_RESET")

    val VERIFY_ACCESS_CODE = createEvent("VERIFY_ACCESS_CODE")

    val COMMON_LOGIN_VIEW_ENTER_PIN = createEvent("COMMON_LOGIN_VIEW_ENTER_PIN")
    val COMMON_LOGIN_VIEW_CREATE_ACCOUNT_PIN = createEvent("COMMON_LOGIN_VIEW_CREATE_ACCOUNT_PIN")
    val PIN_OPEN = createEvent("PIN_OPEN")
    val PIN_ERROR = createEvent("PIN_ERROR")
    val PIN_SHOW_BREAKIN_TIMEOUT = createEvent("PIN_SHOW_BREAKIN_TIMEOUT")

    /**
     * Builds an AnalyticsEvent from the name and flags. Defaults are evaluated on each call, so
     * every field above gets its own defaultCollectors() result, with switchboard control and
     * numerical metric off and showToast on.
     */
    fun createEvent(
        eventName: String,
        collectors: List<AnalyticsProvider> = defaultCollectors(),
        switchboardControlled: Boolean = false,
        numericalMetric: Boolean = false,
        showToast: Boolean = true,
    ): AnalyticsEvent {
        return AnalyticsEvent(eventName, collectors, switchboardControlled, numericalMetric, showToast)
    }
}
