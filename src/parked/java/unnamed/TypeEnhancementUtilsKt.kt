/*
 * Standalone helpers used in Java type enhancement; they share no state.
 */
package unnamed

fun findNullabilityType(
    context: ScopeContext,
    wildcardType: Wildcard
): AnnotationRef? {
    // A wildcard with no parent is rejected. Otherwise the first candidate annotation whose
    // primaryValue equals an entry of NullabilityAnnotationSet is returned, and null means that
    // none matched.
    if (wildcardType.parent == null) {
        throw IllegalArgumentException("Nullability annotations on unbounded wildcards aren't supported")
    }
    for (javaAnnotation in AnnotationCandidates(context, wildcardType)) {
        if (NullabilityAnnotationSet.any { javaAnnotation.primaryValue == it }) {
            return javaAnnotation
        }
    }
    return null
}

fun isDeprecatedMember(memberDescriptor: DeclarationDescriptor2): Boolean {
    // Any descriptor that is not a FunctionDescriptor3, and any null or false flag, gives false.
    val deprecationValue = (memberDescriptor as? FunctionDescriptor3)?.getFlag(DeprecationKeys.DEPRECATED)
    return deprecationValue == true
}

fun isStrictJavaNullability(javaTypeEnhancementState: JavaTypeEnhancementState): Boolean =
    javaTypeEnhancementState.reportLevel.invoke(defaultNullabilityKey) == ReportLevel.STRICT

fun Visibility2.toDescriptorVisibility2(): Visibility3 {
    return VisibilityMapper.toDescriptorVisibility(this)
}
