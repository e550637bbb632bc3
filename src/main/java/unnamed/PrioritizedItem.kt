/*
 * Base for items with an id, an integer priority, a label, a description and enter/exit hooks.
 */
package unnamed

abstract class PrioritizedItem(
    val id: String,
    val priority: Int
) {
    public companion object;

    abstract fun onEnter()

    abstract fun onExit()

    abstract fun hasUnseenBreakins(): Boolean

    abstract val label: String

    abstract val description: String
}
