/*
 * Resolves a path and can be asked to create it if needed; null means no path is available.
 */
package unnamed

interface PathProvider {
    fun resolvePath(requestCreateIfDoesNotExist: Boolean): String?
}
