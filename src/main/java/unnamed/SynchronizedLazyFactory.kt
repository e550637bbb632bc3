package unnamed

/** The synchronized lazy of the standard library, under the name the code calls it by. */
object LazyFactory {
    fun <T> createSynchronizedLazy(initializer: () -> T): Lazy<T> = lazy(initializer)
}

fun <T> createSynchronizedLazy(initializer: () -> T): Lazy<T> = lazy(initializer)
