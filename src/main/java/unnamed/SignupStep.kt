/*
 * Signup step enumeration with a single step, ACCOUNT_CREATION.
 */
package unnamed

enum class SignupStep {
    ACCOUNT_CREATION
}
