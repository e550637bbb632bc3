/*
 * Declares one method, dispose, for types that can be released.
 */
package unnamed

interface Releasable {
    fun dispose()
}
