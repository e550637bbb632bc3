package unnamed

/** How one lock-screen element is drawn; a null colour leaves the element's own colour. */
data class ElementStyle(
    val textColor: Int? = null,
    val shadow: EmptyBase? = null,
    val background: Int? = null,
)
