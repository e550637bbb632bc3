package unnamed

/**
 * An element that may have annotations attached.
 */
interface Annotated2 {

    /**
     * Annotations attached to this element.
     */
    val annotations: Annotations
}
