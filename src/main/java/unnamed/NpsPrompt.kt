/*
 * Singleton PromptEvent built with 15, equal only to itself, with fixed hash and name.
 */
package unnamed

object NpsPrompt : PromptEvent(15) {
    override fun equals(other: Any?) = other is NpsPrompt

    override fun hashCode() = -1655435631

    override fun toString() = "PvPromptNps"
}
