/*
 * Three states: required, not required, or recovered.
 */
package unnamed

enum class ImportRequirement {
    REQUIRED, NOT_REQUIRED, RECOVERED
}
