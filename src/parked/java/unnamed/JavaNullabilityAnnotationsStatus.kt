package unnamed

/**
 * Represents a status of Java nullability annotation.
 *
 * @property sinceVersion specifies a version since this status is actual.
 */
data class JavaNullabilityAnnotationsStatus(
    val reportLevelBefore: ReportLevel,
    val sinceVersion: SemanticVersion? = SemanticVersion(1, 0),
    val reportLevelAfter: ReportLevel = reportLevelBefore,
) {
    companion object {
        /**
         * DEFAULT stays STRICT before and after version 1.0, because reportLevelAfter defaults to
         * reportLevelBefore.
         */
        val DEFAULT = JavaNullabilityAnnotationsStatus(ReportLevel.STRICT)
    }
}
