package unnamed

/** The PIN verifier of the legacy lock screens under the name they use. */
typealias PasswordEntryInputVerifier = PinLockVerifier
