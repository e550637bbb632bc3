/*
 * Decides, for each class and function pair, whether the function is accepted. AcceptAllFilter
 * accepts every pair, while NoAnnotationFilter rejects functions that carry the excluded
 * annotation supplied by FilterAnnotations.
 */
package unnamed

interface ClassifierFilter {

    fun accept(classDescriptor: ClassDescriptor, functionDescriptor: FunctionDescriptor): Boolean

    object AcceptAllFilter : ClassifierFilter {
        override fun accept(
            classDescriptor: ClassDescriptor,
            functionDescriptor: FunctionDescriptor,
        ) = true
    }

    object NoAnnotationFilter : ClassifierFilter {
        override fun accept(
            classDescriptor: ClassDescriptor,
            functionDescriptor: FunctionDescriptor,
        ): Boolean {
            return !functionDescriptor.annotations.hasAnnotation(
                FilterAnnotations.getExcludedAnnotation(),
            )
        }
    }

}
