/*
 * Annotations wrapper that also records the property descriptor it belongs to.
 */
package unnamed

class PropertyAnnotations(
    annotations: Annotations,
    val correspondingProperty: Descriptor
) : AnnotatedBase(annotations), LayerMarker
