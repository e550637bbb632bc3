/*
 * Holds four on/off switches for which kinds of error are detected, all true by default. The
 * one-argument constructor sets all four to the same value, and copy makes an independent
 * instance. equals and hashCode both use all four fields, so equal configs hash alike.
 */
package unnamed

class ErrorTrackingConfig(var anrs: Boolean = true,
                          var ndkCrashes: Boolean = true,
                          var unhandledExceptions: Boolean = true,
                          var unhandledRejections: Boolean = true) {
    constructor(detectErrors: Boolean)
            : this(detectErrors, detectErrors, detectErrors, detectErrors)

    fun copy() = ErrorTrackingConfig(anrs, ndkCrashes, unhandledExceptions, unhandledRejections)

    override fun equals(other: Any?): Boolean {
        return other is ErrorTrackingConfig
                && anrs == other.anrs
                && ndkCrashes == other.ndkCrashes
                && unhandledExceptions == other.unhandledExceptions
                && unhandledRejections == other.unhandledRejections
    }

    override fun hashCode(): Int {
        return ((anrs.hashCode() * 31 + ndkCrashes.hashCode()) * 31 + unhandledExceptions.hashCode()) * 31 +
                unhandledRejections.hashCode()
    }
}
