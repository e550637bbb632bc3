/*
 * Singleton subclass of Prioritized built with 17, printing its own name.
 */
package unnamed

data object PvPromptRating : Prioritized(17) {
    override fun toString(): String = "PvPromptRating"
}
