/*
 * Base for lookups that map a Class key to a value.
 */
package unnamed

abstract class ClassKeyedCache<V> {
    abstract operator fun get(key: Class<*>): V
}
