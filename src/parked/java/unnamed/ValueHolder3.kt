/*
 * A Named item that exposes one value of any type, possibly null.
 */
package unnamed

interface ValueHolder3: Named {
    fun getValue(): Any?
}
