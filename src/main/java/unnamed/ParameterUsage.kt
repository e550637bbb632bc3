/*
 * toString returns each constant's presentation text; INV prints nothing.
 */
package unnamed

enum class ParameterUsage(private val presentation: String) {
    IN("in"),
    OUT("out"),
    INV("");

    override fun toString(): String = presentation
}
