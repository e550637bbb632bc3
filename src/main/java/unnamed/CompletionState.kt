/*
 * Two states, PARTIAL and COMPLETE, declared in that order.
 */
package unnamed

enum class CompletionState {
    PARTIAL,

    COMPLETE
}
