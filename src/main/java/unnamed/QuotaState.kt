/*
 * Four quota states: initializing, active, full quota and off.
 */
package unnamed

enum class QuotaState {
    INITIALIZING,
    ACTIVE,
    FULL_QUOTA,
    OFF
}
