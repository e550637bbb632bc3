/*
 * Fold step that keeps the first ThreadStateElement it meets and ignores later ones. It yields
 * null if the context has none.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

internal object FindElementFunction: (ThreadStateElement<*>?, CoroutineContext.Element) -> ThreadStateElement<*>? {
    override fun invoke(
        lastState: ThreadStateElement<*>?,
        element: CoroutineContext.Element
    ): ThreadStateElement<*>? {
        return lastState ?: element as? ThreadStateElement<*>
    }
}
