/*
 * Looks up four java.lang.Class methods for sealed classes and records by reflection on first use,
 * then invokes them on given classes. If any lookup fails, all four count as absent and every
 * query returns null instead of throwing, so callers must treat null as unsupported.
 */
package unnamed

import java.lang.reflect.Method

object ReflectionCache {
    private var cachedMethods: ReflectionMethods? = null

    /**
     * The lazy cache has no locking, so concurrent first calls may each run loadMethods, which
     * repeats the lookup.
     */
    private val methods: ReflectionMethods
        get() = cachedMethods ?: loadMethods().also { cachedMethods = it }

    private fun loadMethods(): ReflectionMethods {
        return try {
            ReflectionMethods(
                Class::class.java.getMethod("isSealed"),
                Class::class.java.getMethod("getPermittedSubclasses"),
                Class::class.java.getMethod("isRecord"),
                Class::class.java.getMethod("getRecordComponents")
            )
        } catch (e: NoSuchMethodException) {
            // One missing method disables all four, even the ones that are present.
            ReflectionMethods(null, null, null, null)
        }
    }

    /**
     * Null means the runtime lacks this Class method or the class is not sealed.
     */
    fun getPermittedSubclasses(clazz: Class<*>): Array<Class<*>>? {
        val method = methods.permittedSubclassesMethod ?: return null
        return method.invoke(clazz) as Array<Class<*>>?
    }

    fun getRecordComponents(clazz: Class<*>): Array<Any?>? {
        val method = methods.recordComponentsMethod ?: return null
        return method.invoke(clazz) as Array<Any?>?
    }

    fun isRecord(clazz: Class<*>): Boolean? {
        val method = methods.isRecordMethod ?: return null
        // Null here means the method is unavailable, not false.
        return method.invoke(clazz) as Boolean
    }

    fun isSealed(clazz: Class<*>): Boolean? {
        val method = methods.isSealedMethod ?: return null
        return method.invoke(clazz) as Boolean
    }

    private class ReflectionMethods(
        val isSealedMethod: Method?,
        val permittedSubclassesMethod: Method?,
        val isRecordMethod: Method?,
        val recordComponentsMethod: Method?
    )
}
