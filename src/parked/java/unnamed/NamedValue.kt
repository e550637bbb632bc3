/*
 * Annotation argument pairing an optional name with a non-null value.
 */
package unnamed

class NamedValue(name: Name?, override val value: Any) : AnnotationArgument(name), ValueHolder3
