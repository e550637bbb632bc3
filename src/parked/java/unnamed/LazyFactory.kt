package unnamed

/** Creates a new instance of [Lazy] with the specified [initializer] function. */
fun <T> createLazy(mode: SafetyMode, initializer: () -> T): Lazy<T> = when(mode) {
    // The `when` has no else branch, so a new SafetyMode value will not compile until it is mapped
    // here.
    SafetyMode.SYNCHRONIZED -> SynchronizedLazy(initializer)
    SafetyMode.PUBLICATION -> PublicationLazy(initializer)
    SafetyMode.NONE -> UnsafeLazy(initializer)
}

/**
 * Creates a new synchronized instance of [Lazy].
 *
 * @param initializer the block used to compute the value
 */
fun <T> createSynchronizedLazy(initializer: () -> T): Lazy<T> = SynchronizedLazy(initializer)
