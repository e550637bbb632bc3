package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * True only when java.lang.ClassValue loads on this runtime; checked once.
 */
internal val classValueAvailable =
    runCatching { Class.forName("java.lang.ClassValue") }.isSuccess

fun <V> createClassValueCache(
    compute: (Class<*>) -> V,
): ClassKeyedCache<V> {
    return if (classValueAvailable) ComputedClassValue(compute) else ConcurrentClassCache(compute)
}

/**
 * The fallback where java.lang.ClassValue is missing: each computed value is kept in a concurrent
 * map.
 */
private class ConcurrentClassCache<V>(private val compute: (Class<*>) -> V) : ClassKeyedCache<V>() {
    private val cache = ConcurrentHashMap<Class<*>, V>()

    override fun get(key: Class<*>): V = cache.getOrPut(key) { compute(key) }
}
