/*
 * A named visibility with a visible flag, whose toString always returns getName. Subclasses may
 * override the name, normalize (itself by default) and the comparison, which by default goes to
 * VisibilityOrdering and may return null.
 */
package unnamed

internal abstract class Visibility2(private val name: String, private val visible: Boolean) {
    final override fun toString() = getName()

    fun isVisible() = visible

    open fun normalize() = this

    open fun getName() = name

    open fun compareVisibility(visibility: Visibility2): Int? = VisibilityOrdering.compareVisibility(this, visibility)
}
