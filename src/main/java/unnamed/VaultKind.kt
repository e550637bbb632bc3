package unnamed

/** Represents different types of vaults. */
enum class VaultKind {
    /** A private vault. */
    PRIVATE,
    /** A shared vault. */
    SHARED,
    /** A decoy vault. */
    DECOY,
}
