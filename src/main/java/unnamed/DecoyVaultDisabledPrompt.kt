/*
 * Singleton prompt built with the value 3. Equality checks only the type and the hash is a fixed
 * constant, so every reference matches.
 */
package unnamed

object DecoyVaultDisabledPrompt : Prioritized(3) {
    override fun equals(other: Any?): Boolean = other is DecoyVaultDisabledPrompt

    override fun hashCode(): Int {
        return 815738146
    }

    override fun toString(): String {
        return "PvPromptDecoyVaultDisabled"
    }

}
