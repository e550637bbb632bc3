/*
 * Enumerates the four entry points, from signup through consent check.
 */
package unnamed

enum class AuthEntryPoint {
    SIGNUP, LOGIN, COMMON_LOGIN, CONSENT_CHECK
}
