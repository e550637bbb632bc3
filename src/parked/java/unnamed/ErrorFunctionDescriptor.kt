/*
 * A placeholder function descriptor: a member of the given class, named with the special
 * error-function text, whose return type is an error type. It resists every attempt to change or
 * copy it. Overridden descriptors are ignored, each copy-builder setter returns the builder
 * unchanged, build returns this same instance, and both copy methods return this. Code that
 * copies, renames or substitutes into it therefore gets back the identical object. User-data
 * lookups return null.
 */
package unnamed

class ErrorFunctionDescriptor(containingDeclaration: ClassDescriptor) :
    SimpleFunctionDescriptorBase(
        containingDeclaration, null,
        Annotations.Companion.empty(), Name.special(ErrorEntity.ERROR_FUNCTION.getDebugText()),
        CallableMember2.Kind.DECLARATION, SourceElement.NO_SOURCE
    ) {
    /**
     * Runs once at construction. The return type becomes an error type of kind
     * RETURN_TYPE_FOR_FUNCTION, with modality OPEN and visibility VisibilityConstants.DEFAULT; the
     * other arguments are null or empty.
     */
    init {
        initialize(
            null,
            null,
            emptyList(),
            emptyList(),
            emptyList(),
            ErrorTypes.createErrorType(ErrorTypeKind.RETURN_TYPE_FOR_FUNCTION),
            Modality.OPEN,
            VisibilityConstants.DEFAULT
        )
    }

    /**
     * The body is empty, so the passed collection is dropped and nothing about overrides is
     * recorded.
     */
    override fun setOverriddenDescriptors(overriddenDescriptors: MutableCollection<out CallableMember2?>) {
    }

    /**
     * The builder holds no state, and no setter records its argument. A chain such as
     * setName(x).setReturnType(t).build() still yields this descriptor, with its name and return
     * type unchanged.
     */
    override fun newCopyBuilder(): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
        return object : ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
            override fun setOwner(owner: DeclarationDescriptor2): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            /**
             * Substitution is discarded, so substituting types leaves the error return type as it
             * was.
             */
            override fun setSubstitution(substitution: TypeSubstitution2): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            override fun setAdditionalAnnotations(additionalAnnotations: Annotations): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            override fun setSignatureChange(): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            override fun setHiddenToOvercomeSignatureClash(): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            override fun setKind(kind: CallableMember2.Kind): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            override fun setCopyOverrides(copyOverrides: Boolean): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            /**
             * A new return type is discarded, and the error type from init stays.
             */
            override fun setReturnType(type: KotlinType2): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            override fun setExtensionReceiverParameter(parameter: JavaClassDescriptor?): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            override fun setDispatchReceiverParameter(parameter: JavaClassDescriptor?): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            /**
             * The name stays the special error-function name whatever is passed.
             */
            override fun setName(name: Name): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            override fun setHiddenForResolutionEverywhereBesideSupercalls(): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            override fun setDropOriginalInContainingParts(): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            override fun setVisibility(visibility: Visibility3): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            override fun setOriginal(original: CallableMember2?): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            /**
             * Values passed here are dropped, which is why getUserData below finds nothing.
             */
            override fun putUserData(
                userDataKey: DeclarationDescriptor.TypeReference<*>,
                value: Any?
            ): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            override fun setModality(modality: Modality): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            override fun setPreserveSourceElement(): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            override fun setTypeParameters(parameters: MutableList<TypeParameterDescriptor?>): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            override fun setValueParameters(parameters: MutableList<ValueParameterDescriptor?>): ContainingDescriptor.CopyBuilder<FunctionDescriptor?> {
                return this
            }

            /**
             * Returns the enclosing descriptor rather than a new one, so every "copy" is identical
             * (===) to its source.
             */
            override fun build(): FunctionDescriptor? {
                return this@ErrorFunctionDescriptor
            }
        }
    }

    override fun <V> getUserData(key: DeclarationDescriptor.TypeReference<V>): V? {
        return null
    }

    /**
     * Always reports a non-suspend function.
     */
    override fun isSuspend(): Boolean {
        return false
    }

    /**
     * Owner, modality, visibility and kind are ignored, so a copy made for another class keeps the
     * original owner and OPEN modality.
     */
    override fun copyWithModality(
        newOwner: DeclarationDescriptor2,
        modality: Modality,
        visibility: Visibility3,
        kind: CallableMember2.Kind,
        keepOverrides: Boolean
    ): FunctionDescriptor {
        return this
    }

    /**
     * Likewise returns this whatever owner, name or annotations are passed.
     */
    override fun copyWithOwner(
        newOwner: DeclarationDescriptor2,
        original: ContainingDescriptor?,
        kind: CallableMember2.Kind,
        name: Name?,
        annotations: Annotations,
        source: SourceElement
    ): FunctionDescriptorBase {
        return this
    }
}
