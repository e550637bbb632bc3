/*
 * Pairs a nullability qualifier with where it applies. definitelyNotNull defaults to true exactly
 * when that qualifier is NOT_NULL.
 */
package unnamed

internal data class JavaDefaultQualifiers(
    val nullabilityQualifier: NullabilityQualifierWithMigrationStatus,
    val qualifierApplicabilityTypes: Collection<AnnotationQualifierApplicabilityType>,
    val definitelyNotNull: Boolean = nullabilityQualifier.qualifier == NullabilityQualifier.NOT_NULL
)
