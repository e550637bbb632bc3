/*
 * Declares a singleton Prioritized at rank 14 that equals any instance of its type, with a fixed
 * hash and name.
 */
package unnamed

object PvPromptFreePremium: Prioritized(14) {

    override fun equals(other: Any?): Boolean {
        return (this === other || other is PvPromptFreePremium)
    }

    override fun hashCode(): Int {
        return 871121387
    }

    override fun toString(): String {
        return "PvPromptFreePremium"
    }

}
