package unnamed

/** Whether the server has confirmed a legacy blob's upload; stored as [key]. */
enum class VerificationState(val key: Int) {
    NOT_VERIFIED(0),
    VERIFIED(1);

    companion object {
        /** An unknown stored key reads back as NOT_VERIFIED. */
        @JvmStatic
        fun valueOf(key: Int): VerificationState = entries.find { it.key == key } ?: NOT_VERIFIED
    }
}
