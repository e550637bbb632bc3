/*
 * Declares a read-only delegate getValue operator whose result type is covariant.
 */
package unnamed

interface PropertyDelegate<T1 : Any, out T2 : Any> {

    operator fun getValue(thisRef: T1, property: PropertyDescriptor2<*>): T2
}
