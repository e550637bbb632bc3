package unnamed

/** A lazy value for one thread (the main thread of a view or screen): no lock is taken. */
fun <T> unsafeLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
