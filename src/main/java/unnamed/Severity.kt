/*
 * Defines three severity levels, declared in order: warning, error, then hidden.
 */
package unnamed

enum class Severity {
    WARNING,
    ERROR,
    HIDDEN
}
