/*
 * Enumerates four possible selection results, carrying no extra values.
 */
package unnamed

enum class SelectionOutcome {
    SUCCESSFUL,

    REREGISTER,

    CANCELLED,

    ALREADY_SELECTED
}
