/*
 * Enumerates two error categories, internal errors and usage, plus an empty companion object.
 */
package unnamed

enum class ErrorCategory {
    INTERNAL_ERRORS,

    USAGE;

    companion object
}
