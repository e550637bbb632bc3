package unnamed

/** Why a fingerprint attempt failed. */
enum class FingerprintError {
    HARDWARE_UNAVAILABLE, NO_FINGERPRINTS_REGISTERED, SENSOR_FAILED, LOCKED_OUT, TIMEOUT, AUTHENTICATION_FAILED, UNKNOWN
}

/**
 * One fingerprint result: success, a failure the user can retry (a finger not recognised) or one
 * that ends fingerprint entry, with the system's message and codes.
 */
class AuthResult(
    val resultType: ResultType,
    val currentError: FingerprintError?,
    val errorMessage: CharSequence?,
    val moduleTag: Int,
    val errorCode: Int,
) {
    enum class ResultType { SUCCESS, NONFATAL_FAILURE, FATAL_FAILURE }
}
