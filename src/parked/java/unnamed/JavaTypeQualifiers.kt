/*
 * Holds nullability, mutability and two flags. DEFAULT leaves both kinds null and both flags
 * false.
 */
package unnamed

data class JavaTypeQualifiers(
        val nullability: NullabilityKind?,
        val mutability: AccessMode?,
        val definitelyNotNull: Boolean,
        val isNullabilityQualifierForWarning: Boolean = false
) {
    companion object {
        val DEFAULT = JavaTypeQualifiers(null, null, false)
    }
}
