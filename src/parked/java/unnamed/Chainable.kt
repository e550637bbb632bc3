/*
 * Abstract self-typed values that can be built, combined or chosen between.
 */
package unnamed

abstract class Chainable<T : Chainable<out T>> {
    abstract fun newBuilder(): SettableValue<out T>

    abstract fun combine(other: T?): T

    abstract fun choose(other: T?): T?

}
