/*
 * Enumerates three availability states, keeping not available apart from not enabled.
 */
package unnamed

enum class Availability {
    AVAILABLE,
    NOT_AVAILABLE,
    NOT_ENABLED
}
