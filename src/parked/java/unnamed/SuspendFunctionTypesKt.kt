/*
 * Defines a one-parameter suspend interface descriptor and uses it to rewrite suspend function
 * types as ordinary function types. The descriptor is an abstract, public interface with a single
 * type parameter T and no locking storage, and it is initialized once when it is created.
 * toFunctionType keeps the receiver, context receivers, annotations and nullability of the input.
 * It appends one parameter typed with that descriptor and the original return type, and it makes
 * the result return a nullable Any.
 */
package unnamed

val SUSPEND_FUNCTION_TYPE: InterfaceDescriptor = InterfaceDescriptor(
    DescriptorParent(ModuleDefaults.defaultModule(), AppModules.SUSPEND_PACKAGE_FQ_NAME),
    ClassKind.INTERFACE, false, false,
    AppModules.SUSPEND_INTERFACE_FQ_NAME.shortName(), SourceElement.NO_SOURCE, StorageDefaults.NO_LOCKS).also {
    it.modality = Modality.ABSTRACT
    it.visibility = Visibilities.PUBLIC
    // T is declared with in-variance at index 0, so the appended parameter can take the original
    // return type as its argument.
    it.declaredTypeParameters = listOf(
        TypeParameterFactory.create(
            it,
            Annotations.EMPTY, false, Variance.IN_VARIANCE,
            Name.identifier("T"),
            0,
            StorageDefaults.NO_LOCKS))
    // Runs after modality, visibility and type parameters are set, because the descriptor must be
    // complete before it is used.
    it.initialize()
}

/**
 * Converts a suspend function type into a plain function type that takes an extra parameter of
 * [SUSPEND_FUNCTION_TYPE], typed with the original return type, and returns a nullable `Any`.
 */
fun toFunctionType(suspendFunType: KotlinType): SimpleType {
    FunctionTypeUtils.checkFunctionType(suspendFunType)
    val builtIns = suspendFunType.builtIns
    val annotations = suspendFunType.annotations
    val receiverType = FunctionTypeUtils.getReceiverType(suspendFunType)
    val contextReceiverTypes = FunctionTypeUtils.getContextReceiverTypes(suspendFunType)
    // For example, suspend (Int) -> String gets parameters Int plus the suspend interface of
    // String.
    val parametersTypes: List<KotlinType> = FunctionTypeUtils.getArguments(suspendFunType).map { it.type } +
        KotlinTypeFactory.simpleType(
            TypeAttributes.empty,
            SUSPEND_FUNCTION_TYPE.typeConstructor,
            listOf(FunctionTypeUtils.getReturnType(suspendFunType).asTypeProjection()),
            false)
    val returnType = suspendFunType.builtIns.nullableAnyType
    // Passing null for parameter names leaves the new function type without them.
    return FunctionTypeUtils.createFunctionType(builtIns,
        annotations,
        receiverType, contextReceiverTypes, parametersTypes, null, returnType)
        .makeNullableAsSpecified(suspendFunType.isMarkedNullable)
}
