package unnamed

/**
 * Scope with no superclass and no added functions; method signatures are passed through without
 * change.
 */
abstract class BaseJavaMemberScope(c: LazyJavaContext) : BaseJavaScope(c) {
    override val superClassDescriptor: JavaClassDescriptor? get() = null

    override fun resolveMethodSignature(
        method: CallableMember,
        methodTypeParameters: List<TypeParameter>,
        returnType: AbstractKotlinType,
        valueParameters: List<ValueParameterDescriptor>
    ): BaseJavaScope.MethodSignatureData {
        // The signature data is built straight from the inputs: the second slot is null, the flag
        // is false and the last list is empty.
        return BaseJavaScope.MethodSignatureData(returnType, null, valueParameters, methodTypeParameters, false, emptyList())
    }

    override fun addNonDeclaredFunctions(name: Name, result: MutableCollection<Descriptor>) {}
}
