/*
 * Exposes a nullable integer retention_experiment value.
 */
package unnamed

interface RetentionExperimentSource {
    val retention_experiment: Int?
}
