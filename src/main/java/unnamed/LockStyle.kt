package unnamed

/**
 * A lock-screen look: a background (colour, image, tiles or their composite) and per-element text
 * colours and effects. Presets can't be modified; premium ones need the pin-themes feature.
 */
data class LockStyle(
    val id: String,
    val customId: String? = null,
    val background: BaseDefaults? = null,
    val elements: Map<OverlayElement, ElementStyle> = emptyMap(),
    val canBeModified: Boolean = false,
    val isPremium: Boolean = false,
    val hasDarkStatusBar: Boolean = false,
)
