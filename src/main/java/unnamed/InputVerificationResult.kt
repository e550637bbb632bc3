package unnamed

/** Whether an entered PIN or password is right, wrong, or not complete yet. */
enum class PinOutcome { CORRECT, INCORRECT, INCOMPLETE }

/** The outcome of checking an entry, and which vault a correct entry opens. */
data class InputVerificationResult(val type: PinOutcome, val vaultType: VaultType)
