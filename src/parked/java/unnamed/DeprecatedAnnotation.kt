/*
 * An annotation descriptor whose only argument is a fixed message string, built lazily through the
 * context's settings.
 */
package unnamed

class DeprecatedAnnotation(annotation: AnnotationUse?, c: LazyJavaContext) :
    AbstractAnnotationDescriptor(c, annotation, AppModules.MediaTypeGroups.DEPRECATED) {

    override val allValueArguments: Map<Name, ValueHolder4<*>> by c.settings.createLazyValue {
        mapOf(
            StandardNames2.deprecatedName() to StringLiteralValue("Deprecated in Java")
        )
    }
}
