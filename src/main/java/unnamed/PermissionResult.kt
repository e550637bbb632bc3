package unnamed

/** The outcome of a runtime permission request. */
enum class PermissionResult {
    GRANTED,
    DENIED,
    /** Denied with "don't ask again": only the app settings can grant it now. */
    DENIED_DONT_ASK_AGAIN
}
