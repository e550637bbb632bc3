package unnamed

/**
 * A parametrized function from [P] to [R]
 */
public interface TypedFunction<P, R> : Function1<P, R>
