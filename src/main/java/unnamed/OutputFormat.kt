/*
 * Enumerates three output formatting modes that can be selected by constant.
 */
package unnamed

enum class OutputFormat {
    PRETTY, DEBUG, NONE
}
