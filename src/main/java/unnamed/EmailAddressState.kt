/*
 * Email entry with primary flag, status and error; prints as its address.
 */
package unnamed

data class EmailAddressState(
    val email: String,
    val isPrimary: Boolean,
    val status: VerificationState2,
    val error: SharingBlockReason
) {
    override fun toString(): String = email
}
