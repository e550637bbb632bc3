/*
 * Holds the notify and sessions endpoint URLs, each with a default, and compares instances by
 * value.
 */
package unnamed

/** Upload endpoints for error notifications and sessions. */
class EndpointConfiguration(val notify: String = "https://notify.bugsnag.com",
                            val sessions: String = "https://sessions.bugsnag.com") {

    /**
     * Matches only an instance of exactly the same class whose two strings both match, so subclass
     * instances never compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }
        other as EndpointConfiguration
        if (notify != other.notify) {
            return false
        }
        if (sessions != other.sessions) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Combines both fields as notify*31+sessions, in line with equals.
        return notify.hashCode() * 31 + sessions.hashCode()
    }
}
