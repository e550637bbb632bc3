/*
 * Shows one prioritized hint with action and dismiss callbacks, or hides it.
 */
package unnamed

interface HintPresenter {
    fun show2(
        hint: PrioritizedItem,
        onAction: (hint: PrioritizedItem) -> Unit,
        onDismiss: (hint: PrioritizedItem) -> Unit
    )

    fun hide()
}
