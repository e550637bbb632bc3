package unnamed

/** The same type as [SharedVaultUser]: a member record of a shared vault. */
typealias ShareUser = SharedVaultUser
