/*
 * Gives a NullabilityEnhancer the context-specific answers it needs for one annotation owner:
 * which annotations apply, the default qualifiers, strict mode and type checks. Most answers come
 * from containerContext.components, which supplies qualifier support, signature settings and type
 * equality. annotationOwner and containerApplicabilityType fix where the enhancement takes place.
 * The extension overrides cast AbstractKotlinType to KotlinType, so they assume only KotlinType
 * instances reach them.
 */
package unnamed

class NullabilityQualifierContext(
    private val annotationOwner: Annotations.Holder?,
    private val typeUseEnabled: Boolean,
    private val containerContext: LazyJavaContext,
    private val containerApplicabilityType: ApplicabilityType,
    override val inheritsFromContainer: Boolean = false
) : NullabilityEnhancer<PropertyHolder>() {
    /**
     * Strict mode follows typeUseEnabled exactly.
     */
    override fun isStrictMode(): Boolean {
        return typeUseEnabled
    }

    override fun Expression2.hasNullabilityInfo(): Boolean {
        return (this is ErrorType2)
    }

    /**
     * True in three cases. The first is a warning-only TypeQualifier. The second is a
     * TypeParameterSource while type-parameter enhancement is off, when it comes from a type
     * parameter or the context is TYPE_PARAMETER_BOUNDS. The third needs a non-null builtin fg and
     * a type-use annotation while enhancement is not skipped. A null fg rules out only the third
     * case.
     */
    override fun PropertyHolder.isNullableQualifier(fg: AbstractKotlinType?): Boolean {
        return ((this is TypeQualifier) && (this.isForWarningOnly))
                || (((this is TypeParameterSource) && (!areTypeParametersEnabled()))
                && ((this.isFromTypeParameter)
                || (getContextKind() == ApplicabilityType.TYPE_PARAMETER_BOUNDS)))
                || ((fg != null) && ((fg as KotlinType).isBuiltinType)
                && (getTypeQualifierResolver().isTypeUseAnnotation(this))
                && (!containerContext.components.signatureSettings.isEnhancementSkipped))
    }

    override fun getTypeQualifierResolver(): TypeQualifierResolver {
        return containerContext.components.qualifierSupport
    }

    override fun AbstractKotlinType.isSpecialType(): Boolean {
        return (this as KotlinType).isSpecialBuiltin
    }

    override fun AbstractKotlinType.getOverriddenSuper(): KotlinType? {
        return (this as KotlinType).originDelegate
    }

    override fun getSignatureProvider(): NullabilityProvider {
        return DefaultQualifiers.defaultNullability
    }

    override fun AbstractKotlinType.getAnnotationsOf(): Iterable<PropertyHolder> {
        return (this as KotlinType).annotations
    }

    override fun getDefaultAnnotations(): Iterable<PropertyHolder> {
        val annotations: IterableHolder? = annotationOwner?.getAnnotations()
        // A null owner and a null annotation set both give an empty list, so callers always get an
        // iterable.
        return annotations ?: emptyList<PropertyHolder>()
    }

    override fun getContextKind(): ApplicabilityType {
        return containerApplicabilityType
    }

    override fun AbstractKotlinType.areSameOverride(other: AbstractKotlinType): Boolean {
        return containerContext.components.typeEqualityChecker.areEqual(this as KotlinType, other as KotlinType)
    }

    override fun getDefaultTypeQualifier(): DefaultQualifiers2? {
        return containerContext.getDefaultTypeQualifiers()
    }

    override fun isInflexible(): Boolean {
        // True only when the owner is a HierarchyNode with a non-null primary annotation. A null
        // owner fails the type check and gives false.
        return (((annotationOwner is HierarchyNode<*>)) && ((annotationOwner as HierarchyNode<*>).getPrimaryAnnotation()) != null)
    }

    override fun enhanceFlexibleType(
        d: NullabilityQualifierWithMigrationStatus?,
        ba: JavaDefaultQualifiers?
    ): NullabilityQualifierWithMigrationStatus? {
        // A qualifier already present wins and is returned as a NOT_NULL copy. The
        // JavaDefaultQualifiers value is used only when d is null, and the result is null when
        // both are null.
        val copy: NullabilityQualifierWithMigrationStatus? = d?.copy(NullabilityKind.NOT_NULL)
        if (copy != null) {
            return copy
        }
        return if (ba!=null) ba.getNullabilityQualifier() else null
    }

    override fun AbstractKotlinType.isDeclaredInJava(): Boolean {
        // Decides Java origin by whether the type's arguments object is a FlexibleDelegateType.
        return (this as KotlinType).getArguments() is FlexibleDelegateType
    }

    override fun areTypeParametersEnabled(): Boolean {
        return containerContext.components.signatureSettings.isTypeParameterEnhancementEnabled
    }

    override fun AbstractKotlinType.getTypeAnnotationOf(): AnnotationDescriptor? {
        val findAnnotationClass: AnnotationDescriptorImpl? =
            AnnotationUtils.findAnnotationClass(this as KotlinType)
        // Gives null when no annotation class is found, rather than failing.
        return if (findAnnotationClass != null) AnnotationDescriptors.toDescriptor(findAnnotationClass) else null
    }
}
