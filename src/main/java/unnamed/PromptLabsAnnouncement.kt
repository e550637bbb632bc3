/*
 * Singleton prompt event with code 12. Any instance of this type counts as equal, with a constant
 * hash and a fixed name.
 */
package unnamed

object PromptLabsAnnouncement : PromptEvent(12) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PromptLabsAnnouncement) {
            return false
        }
        return true
    }

    override fun hashCode(): Int = -333964979

    override fun toString(): String = "PvPromptLabsAnnouncement"
}
