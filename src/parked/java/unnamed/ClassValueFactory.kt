package unnamed

/**
 * True only when java.lang.ClassValue loads on this runtime; checked once.
 */
internal val classValueAvailable =
    runCatching { Class.forName("java.lang.ClassValue") }.isSuccess

fun <V> createClassValueCache(
    compute: (Class<*>) -> V,
): ClassKeyedCache<V> {
    return ComputedClassValue(compute)
}
