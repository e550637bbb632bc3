/*
 * Declares a readable integer count and an increment operation that implementations supply.
 */
package unnamed

interface Counter {
    val count: Int
    fun increment()
}
