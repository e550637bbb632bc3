package unnamed

/**
 * Declaration order fixes ordinal and compareTo: NEW comes before VERIFIED, then PENDING.
 */
enum class VerificationState2 { NEW, VERIFIED, PENDING }
