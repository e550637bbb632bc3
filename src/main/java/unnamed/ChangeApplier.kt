/*
 * Applies a change set, fully or incrementally, under an optional pin, and exposes a version.
 */
package unnamed

interface ChangeApplier {
    val version: Long
    fun applyChanges(changes: ChangeSet, incremental: Boolean, pin: String?)
}
