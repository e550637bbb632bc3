/*
 * Reads a record component's accessor method and component type by reflection, invoking getType
 * and getAccessor found by name on its runtime class. Both Method handles are looked up once and
 * cached for every later call, whatever object is passed.
 */
package unnamed

import java.lang.reflect.Method

internal object RecordComponentReflector {

    internal var cache: Accessors? = null

    internal fun accessors(recordComponent: Any): Accessors =
        cache ?: recordComponent.createAccessors().also { cache = it }

    fun accessorMethod(recordComponent: Any): Method? {
        val accessor = accessors(recordComponent).accessor ?: return null
        return accessor.invoke(recordComponent) as Method
    }

    fun componentType(recordComponent: Any): Class<*>? {
        val type = accessors(recordComponent).type ?: return null
        return type.invoke(recordComponent) as Class<*>
    }

    internal fun Any.createAccessors(): Accessors {
        return try {
            val recordComponentClass = javaClass
            Accessors(
                type = recordComponentClass.getMethod("getType"),
                accessor = recordComponentClass.getMethod("getAccessor")
            )
        } catch (e: NoSuchMethodException) {
            // The all-null result is cached as well, so both lookups then return null without
            // retrying.
            Accessors(null, null)
        }
    }

    internal class Accessors(
        val type: Method?,
        val accessor: Method?
    )
}
