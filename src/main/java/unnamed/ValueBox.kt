/*
 * Mutable holder whose value must be assigned before any read, otherwise Kotlin throws an
 * exception.
 */
package unnamed

class ValueBox<T: Any> {

    lateinit var value: T
}
