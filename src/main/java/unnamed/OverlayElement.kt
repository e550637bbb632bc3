package unnamed

/**
 * Ordinals follow declaration order, so reordering the constants changes them.
 */
internal enum class OverlayElement {

    INPUT_BOTTOM,

    INPUT_TOP,

    LOGO,

    TOOLBAR,
}
