package unnamed

/** An account email as the legacy account settings list it. */
data class AccountEmail(val address: String, val isPrimary: Boolean, val isVerified: Boolean, val note: String?) {
    companion object {
        /** From the stored record; the note names a registration or delivery problem, if any. */
        fun real(record: AccountEmail2) =
            AccountEmail(record.email, record.isPrimary, record.isVerified, record.error.takeIf { record.hasError }?.name)
    }
}
