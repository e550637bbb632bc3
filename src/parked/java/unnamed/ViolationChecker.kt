package unnamed

interface ViolationChecker {

  /**
   * @return True if the function described by the given [ContainingDescriptor] passes this check.
   */
  fun isValid(functionDescriptor: ContainingDescriptor): Boolean

  /**
   * @return The [description] if the function described by the given [ContainingDescriptor]
   * fails this check, or null otherwise.
   */
  fun describeViolation(functionDescriptor: ContainingDescriptor): String? {
    // Returns the description only when isValid is false, so a passing check yields null.
    return if (!isValid(functionDescriptor)) description else null
  }

  val description: String
}
