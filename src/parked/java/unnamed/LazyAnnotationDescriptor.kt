/*
 * Annotation descriptor whose value arguments are computed lazily.
 */
package unnamed

class LazyAnnotationDescriptor(
    annotation: AnnotationUse,
    c: LazyJavaContext
) : AbstractAnnotationDescriptor(c, annotation, AppModules.MediaTypeGroups.annotationName) {

    /**
     * Empty when no enum constant can be made; otherwise it holds a single entry under the value
     * name.
     */
    override val allValueArguments: Map<Name, ValueHolder4<*>> by c.settings.createLazyValue {
        val f = AnnotationValueMapper.createEnumConstant(annotationValue())
        f?.let { mapOf(StandardNames2.valueName() to it) } ?: emptyMap()
    }
}
