/*
 * Pairs a rule that matches functions by exact name, regex or name collection with an ordered list
 * of violation checks. Callers test isApplicable first, then call check, which reports the first
 * violation found as ErrorFailure, or Success if there is none.
 */
package unnamed

internal class FunctionChecker
/**
 * Kept private: each public constructor sets exactly one matching criterion and leaves the other
 * two null.
 */
private constructor(
    private val name: Name?,
    private val pattern: Regex?,
    private val nameList: Collection<Name>?,
    private val additionalChecks: ContainingDescriptor.() -> String?,
    private vararg val checks: ViolationChecker
) {
    constructor(name: Name, vararg checks: ViolationChecker, additionalChecks: ContainingDescriptor.() -> String? = { null }) :
            this(name, null, null, additionalChecks, *checks)
    constructor(regex: Regex, vararg checks: ViolationChecker, additionalChecks: ContainingDescriptor.() -> String? = { null }) :
            this(null, regex, null, additionalChecks, *checks)
    constructor(nameList: Collection<Name>, vararg checks: ViolationChecker, additionalChecks: ContainingDescriptor.() -> String? = { null }) :
            this(null, null, nameList, additionalChecks, *checks)

    // Checks run in the given order, and the first non-null description returns at once;
    // additionalChecks runs only when every check has passed.
    fun check(functionDescriptor: ContainingDescriptor): OperationResult {
        checks.forEach { check ->
            check.describeViolation(functionDescriptor)?.let { return OperationResult.ErrorFailure(it) }
        }
        return additionalChecks(functionDescriptor)?.let { OperationResult.ErrorFailure(it) }
                ?: OperationResult.Success
    }

    // A null criterion matches any function, so only the criterion set by the constructor used
    // actually filters.
    fun isApplicable(functionDescriptor: ContainingDescriptor): Boolean =
            (name == null || functionDescriptor.name == name) &&
            (pattern == null || pattern.i(functionDescriptor.name.asString())) &&
            (nameList == null || nameList.contains(functionDescriptor.name))
}
