/*
 * Enumerates sharing block reasons: NONE plus three specific causes.
 */
package unnamed

enum class SharingBlockReason {
    NONE,
    USED_ON_ANOTHER_ACCOUNT,
    BAD_EMAIL,
    DELIVERY
}
