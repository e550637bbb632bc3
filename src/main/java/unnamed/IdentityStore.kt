package unnamed

/**
 * What this install keeps about its user outside the vault (PersistentIdentityStore): the account
 * email and whether the user has accepted the Android storage changes.
 */
interface IdentityStore {
    var email: String?
    var androidChangesConsent: Boolean
}
