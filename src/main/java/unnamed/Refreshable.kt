/*
 * Declares a contract with a single no-argument method, refresh(), which returns nothing.
 */
package unnamed

interface Refreshable {
    fun refresh()
}
