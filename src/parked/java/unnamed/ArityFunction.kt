package unnamed

/**
 * Adds only arity to FunctionBase. R is covariant, so a function with a narrower result type can
 * be used where a wider one is expected.
 */
public interface ArityFunction<out R> : FunctionBase<R> {
    /**
     * Returns the number of arguments expected by this function.
     */
    val arity: Int
}
