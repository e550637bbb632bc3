/*
 * Two-value marker for whether a release is stable or unstable.
 */
package unnamed

enum class ReleaseStability {
    STABLE,
    UNSTABLE
}
