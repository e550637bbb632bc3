/*
 * Fold step that calls updateThreadContext on each ThreadStateElement and pushes the element with
 * its returned old state onto the snapshot. Other elements are skipped, and the same snapshot is
 * returned.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

internal object UpdateStateFunction: (
    ContextSnapshot,
    CoroutineContext.Element
) -> ContextSnapshot {
    override fun invoke(
        state: ContextSnapshot,
        element: CoroutineContext.Element
    ): ContextSnapshot {
        if (element is ThreadStateElement<*>) {
            element.apply {
                state.push(this, this.updateThreadContext(state.context))
            }
        }

        return state
    }
}
