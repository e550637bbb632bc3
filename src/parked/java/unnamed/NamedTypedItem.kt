/*
 * Contract for an annotated item with an optional name, a type and an enabled flag.
 */
package unnamed

interface NamedTypedItem : AnnotationOwner {
    val name: Name?
    val type: SharedMediaSource
    val isEnabled: Boolean
}
