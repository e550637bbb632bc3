/*
 * Named key typed by T; the class body never uses T.
 */
package unnamed

class ResolutionAnchorKey<T>(val name: String) {
    override fun toString() = name
}
