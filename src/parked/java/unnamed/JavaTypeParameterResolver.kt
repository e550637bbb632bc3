/*
 * Maps a type parameter's upper bounds to a type parameter, or to null; Empty never resolves
 * anything and always returns null.
 */
package unnamed

interface JavaTypeParameterResolver {
    fun resolve(javaTypeParameter: TypeParameterUpperBounds): TypeParameter?

    object Empty : JavaTypeParameterResolver {
        override fun resolve(javaTypeParameter: TypeParameterUpperBounds): TypeParameter? = null
    }
}
