/*
 * Passes a function only if KProperty, resolved in its second parameter's module, is a subtype of
 * that parameter's non-null type. The check fails when KProperty cannot be resolved.
 */
package unnamed

object PropertyParameterChecker : ViolationChecker {
    override val description: String
        get() = "second parameter must be of type KProperty<*> or its supertype"

    override fun isValid(functionDescriptor: ContainingDescriptor): Boolean {
        val param = functionDescriptor.valueParameters[1]
        // KProperty type resolved in the parameter's module, if any
        val kPropertyType = KPropertyTypes.createKPropertyType(ClassIdUtils.getModule(param)) ?: return false
        return KotlinTypeUtils.isSubtypeOf(kPropertyType, KotlinTypeUtils.makeNotNullable(param.type))
    }
}
