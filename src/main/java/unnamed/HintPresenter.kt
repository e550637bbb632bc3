package unnamed

/**
 * Both callbacks receive the shown hint.
 */
interface HintPresenter {
    fun showHint(
        hint: HintModel,
        onAction: (hint: HintModel) -> Unit,
        onDismiss: (hint: HintModel) -> Unit
    )

    fun hide()
}
