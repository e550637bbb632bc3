/*
 * Holds per-member annotations, property constants and annotation parameter default values, each
 * keyed by MemberSignature.
 */
package unnamed

class MemberAnnotationHolder<out A : Any, out C : Any>(
    override val memberAnnotations: Map<MemberSignature, List<A>>,
    val propertyConstants: Map<MemberSignature, C>,
    val annotationParametersDefaultValues: Map<MemberSignature, C>
) : AnnotationLoader.Container<A>()
