package unnamed

/**
 * Sends events and user properties to a single analytics provider, named by getId.
 */
interface AnalyticsTracker2 {

    /**
     * Records one event; properties is null when the event has none.
     */
    fun trackEvent(event: AnalyticsEvent, properties: Map<String, Any?>?)

    /**
     * Convenience function for tracking the result of a performed method.
     *
     * @param method The name of the method/operation performed
     * @param successful If the operation was successful or not
     * @param errorCode error code, if unsuccessful
     * @param errorClass detailed error class for error string
     * @param errorMessage detailed error message, if applicable
     */
    fun trackMethodResult(method: String, successful: Boolean, errorCode: Int?, errorClass: String?, errorMessage: String?)

    /**
     * Convenience function for tracking the simple success/fail scenarios
     *
     * @param successful: If the operation was successful or not
     * @param errorCode: error code, if unsuccessful
     */
    fun trackResult(successful: Boolean, errorCode: Int?, errorClass: String?, errorMessage: String?)

    /**
     * Sets a user property to a value of any type.
     *
     * @param property The user property to set
     * @param value The associated value
     */
    fun setProperty(property: String, value: Any)

    /**
     * Sets a multi valued string property.
     *
     * @param property to set
     * @param values to set
     *
     */
    fun setPropertyValues(property: String, values: Collection<String>)

    /**
     * Increments a counter property by [increment].
     */
    fun incrementCounter(property: String, increment: Int)

    /**
     * Sends all unsent events.
     */
    fun flush()

    /**
     * Identifier for the concrete analytics provider.
     */
    val id: AnalyticsProvider
}
