/*
 * A visibility named "protected_and_package" that normalizes to VisibilityComparison.Protected.
 */
package unnamed

object ProtectedAndPackageVisibility : Visibility2(
    "protected_and_package",
    true
) {
    override fun compareVisibility(
        visibility: Visibility2
    ): Int? {
        // Returns 0 for itself, null for Internal, 1 for private visibilities and -1 for anything
        // else.
        return if (this == visibility)
            0
        else if (visibility === VisibilityComparison.Internal)
            null
        else if (VisibilityComparison.isPrivate(visibility))
            1
        else
            (-1)
    }

    override fun getName(): String {
        return "protected/*protected and package*/"
    }

    override fun normalize(): Visibility2 {
        return VisibilityComparison.Protected
    }
}
