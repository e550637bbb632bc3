package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Context element holding a coroutine name. Its companion Key identifies it, so a context carries
 * at most one name.
 */
public data class CoroutineNameElement(
    /**
     * The coroutine name.
     */
    public val name: String
) : AbstractCoroutineContextElement(CoroutineNameElement) {
    /**
     * Key for [CoroutineNameElement] instance in the coroutine context.
     */
    public companion object Key : CoroutineContext.Key<CoroutineNameElement>

    /**
     * Returns a string representation of the object.
     */
    override fun toString(): String = "CoroutineName($name)"
}
