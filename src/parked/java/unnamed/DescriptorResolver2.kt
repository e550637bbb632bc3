/*
 * Dispatches a descriptor to the first applicable checker in list order, returning Failure when
 * none applies.
 */
package unnamed

abstract class DescriptorResolver2 {
    abstract val resolvers: List<FunctionChecker>

    fun resolve(functionDescriptor: ContainingDescriptor): OperationResult {
        // List order sets priority; later checkers are never asked once one applies.
        resolvers.forEach {
            if (it.isApplicable(functionDescriptor)) {
                return it.check(functionDescriptor)
            }
        }
        return OperationResult.Failure
    }
}
