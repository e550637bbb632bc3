/*
 * Persists one account email address, whether it is primary, its verification status and its last
 * error as numbered fields of a syncable entity. Each field is handled by a delegate: the first
 * lambda turns the stored value into the Kotlin type and the second turns it back. Booleans and
 * enums are stored as ints, and the fromValue lookups fall back to NEW or NO_ERROR for unknown
 * codes. tryStartVerification changes the status inside a locked update on the shared state.
 */
package unnamed

/*
 * Stores an email that may or may not have been verified.
 */


class AccountEmail2 : SyncableEntity(5, true) {
    var email: String by StringFieldDelegate<String>(
        FieldArgs(this, 10L, true, true, false),
        { it },
        { it.trim().lowercase() },
        ""
    )
    /**
     * Stored as 1 for true and 0 for false; any stored value other than 1 reads as false.
     */
    var isPrimary: Boolean by IntPropertyDelegate<Boolean>(
        FieldArgs(this, 11L, true, true, false),
        { it == 1 },
        { if (it) 1 else 0 },
        0
    )
    var status: VerificationStatus by IntPropertyDelegate<VerificationStatus>(
        FieldArgs(this, 12L, true, true, false),
        { VerificationStatus.fromValue(it) },
        { it.value },
        VerificationStatus.NEW.value
    )
    var error: EmailError by IntPropertyDelegate<EmailError>(
        FieldArgs(this, 13L, false, true, false),
        { EmailError.fromValue(it) },
        { it.value },
        EmailError.NO_ERROR.value
    )

    val isVerified: Boolean
        get() = status == VerificationStatus.VERIFIED

    val hasError: Boolean
        get() = error != EmailError.NO_ERROR

    /**
     * Holds the session lock, opens an update, and resets status to NEW unless it is already
     * VERIFIED. The finally block always ends the update with pin, even if the assignment throws.
     * Returns false only for an already verified email.
     */
    fun tryStartVerification(pin: String) : Boolean {
        val session = state
        var result: Boolean
        synchronized(session.lock()) {
            result = true
            session.beginUpdate(true, 10000)
            try {
                if (status != VerificationStatus.VERIFIED) {
                    status = VerificationStatus.NEW
                } else {
                    result = false
                }
            } finally {
                session.endUpdate(pin)
            }
        }
        return result
    }

    companion object {}

    enum class VerificationStatus(val value: Int) {
        NEW(0), PENDING(1), VERIFIED(2);

        companion object {
            /**
             * Scans the entries in order; an unknown code such as 7 yields NEW instead of
             * throwing.
             */
            fun fromValue(value: Int): VerificationStatus {
                VerificationStatus.entries.forEach { v -> if(v.value == value){
                    return v
                }
                }
                return NEW
            }
        }
    }

    enum class EmailError(val value: Int) {
        NO_ERROR(0), REGISTERED(1), BAD_EMAIL(2), DELIVERY(3);

        companion object {
            fun fromValue(value: Int): EmailError {
                EmailError.entries.forEach { v -> if(v.value == value){
                    return v
                }
                }
                return NO_ERROR
            }
        }
    }
}
