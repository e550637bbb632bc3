/*
 * Abstract ConstantValue subclass that only forwards its constructor value upward.
 */
package unnamed

abstract class SingleValueHolder<T>(value: T) :  ConstantValue<T>(value)
