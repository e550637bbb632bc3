package unnamed

/** Why a purchased package ended, as its record stores it. Unknown codes read as null. */
enum class PackageExpirationReason(val reason: Int) {
    EXPIRED(0),
    CANCELLED(1),
    REFUNDED(2);

    companion object {
        fun fromCode(code: Int): PackageExpirationReason? = entries.firstOrNull { it.reason == code }
    }
}
