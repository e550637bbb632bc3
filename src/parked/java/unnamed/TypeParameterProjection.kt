/*
 * Holds a type parameter together with its in and out projections.
 */
package unnamed

class TypeParameterProjection(
    val typeParameter: yU2,
    val inProjection: zG0,
    val outProjection: zG0
) {
    fun isSameProjection(): Boolean = AG0.a_4.c(inProjection, outProjection)
}
