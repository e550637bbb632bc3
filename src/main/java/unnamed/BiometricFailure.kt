/*
 * Failure kinds for biometrics, each flagged as recoverable or not.
 */
package unnamed

enum class BiometricFailure(val isRecoverable: Boolean) {
    TOO_MANY_ATTEMPTS(true),
    NONE_ENROLLED(false),
    ENROLLED_CHANGED(false),
    ENCRYPTION_MISMATCH(false),
    OTHER(true)
}
