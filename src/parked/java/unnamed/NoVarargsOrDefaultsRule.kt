/*
 * Accepts a function only when every value parameter is not isVarargOrDefault and has no
 * primaryAnnotation. A function with no parameters passes.
 */
package unnamed

object NoVarargsOrDefaultsRule : FunctionRule {
    override val description: String = "should not have varargs or parameters with default values"

    override fun isValid(functionDescriptor: ContainingDescriptor): Boolean {
        val params = functionDescriptor.valueParameters
        return params.all {
            !it.isVarargOrDefault && it.primaryAnnotation == null
        }
    }
}
