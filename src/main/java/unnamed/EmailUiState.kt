package unnamed

/** An account email as the settings screens show it. */
typealias EmailUiState = EmailAddressState

/** The verification state of an account email. */
typealias EmailStatus = VerificationState2

/** Why an account email can't be used. */
typealias EmailError = SharingBlockReason

/** The account's stored email record. */
typealias EmailRecord = AccountEmail2

fun AccountEmail2.VerificationStatus.toEmailStatus(): EmailStatus = when (this) {
    AccountEmail2.VerificationStatus.NEW -> EmailStatus.NEW
    AccountEmail2.VerificationStatus.PENDING -> EmailStatus.PENDING
    AccountEmail2.VerificationStatus.VERIFIED -> EmailStatus.VERIFIED
}

fun AccountEmail2.EmailError.toEmailError(): EmailError = when (this) {
    AccountEmail2.EmailError.NO_ERROR -> EmailError.NONE
    AccountEmail2.EmailError.REGISTERED -> EmailError.USED_ON_ANOTHER_ACCOUNT
    AccountEmail2.EmailError.BAD_EMAIL -> EmailError.BAD_EMAIL
    AccountEmail2.EmailError.DELIVERY -> EmailError.DELIVERY
}

fun AccountEmail2.toEmailUiState(): EmailUiState = EmailAddressState(email, isPrimary, status.toEmailStatus(), error.toEmailError())
